/*
 * Uploads report packages to the configured protocols. sendPending drains DataStorage package by
 * package, and sendRealtime sends one document under the "report" lock. Both end in
 * sendToProtocols, which completes the document's header through fillHeader and tries each
 * protocol in turn until one succeeds. The protocol list, the app context and androidId are static
 * and shared between calls. Per-key send counts, the last failed protocol and its error are kept
 * in Config and PrefStore.
 */
package com.qihoo.quickvideo.report.network;

import android.content.Context;

import com.qihoo.quickvideo.qhdeviceid.QHDevice;
import com.qihoo.quickvideo.report.QHStatAgent;
import com.qihoo.quickvideo.report.ReportSwitch;
import com.qihoo.quickvideo.report.common.Config;
import com.qihoo.quickvideo.report.common.DataStore;
import com.qihoo.quickvideo.report.common.HeaderBuilder;
import com.qihoo.quickvideo.report.common.JsonUtil;
import com.qihoo.quickvideo.report.common.PrefStore;
import com.qihoo.quickvideo.report.common.ProcessLock;
import com.qihoo.quickvideo.report.common.TimeRecorder;
import com.qihoo.quickvideo.report.common.Utils;
import com.qihoo.quickvideo.report.session.SessionTracker;
import com.qihoo.quickvideo.report.storage.DataStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * </p><br/>
 * 类描述：上报数据 <br/>
 */
public class RealtimeSender {
    /**
     * Set by fillHeader only when aid went into the header, and null otherwise. The success path
     * of the synchronized sendToProtocols reads it right after to record LastSendTime and LastAID,
     * so both steps must run for the same document.
     */
    private static String androidId = null;
    public static boolean primaryUrl = true;

    /**
     * Set by initProtocols, or by fillHeader while still null. sendPending reads storage through
     * it, and sendRealtime takes its lock with it.
     */
    private static Context appContext = null;

    /**
     * Filled by initProtocols and only read afterwards. Each call appends to it, so Flusher calls
     * initProtocols only while hasProtocols is false.
     */
    private static List<NetworkProtocol> protocols = new ArrayList<NetworkProtocol>();

    /**
     * 获取APP上传次数
     *
     * @param appKey    appkey
     * @return long
     */
    public static long getTimes(Context context, String appKey) {
        try {
            long time=Config.getSendTimes(context,appKey);
            return time;
        }catch(Exception e){
            Utils.log("Network","",e);
            return 1;
        }
    }

    /**
     * APP上传次数加1
     */
    public synchronized static void incrementTimes(Context context, String appkey) {
        // Reads the count, adds one and writes it back; synchronized so that concurrent calls in
        // this process don't store the same count. Example: a stored 4 becomes 5.
        long time = Config.getSendTimes(context,appkey)+1;
        Utils.log("Network", time + "--------------ttimes加了1");
        Config.setSendTimes(context, time,appkey);
    }

    public static void initProtocols(Context context)
    {
        // The id number becomes a digit string, and each of its first ten characters picks a
        // protocol. Example: 1 gives "1", so index 0 adds one HttpProtocol.
        String nwids = "" + Config.getNetworkIds(context);
        NetworkProtocol protocol = null;
        for (int i=0; i < 10; i++) {
            protocol = createProtocol(context, nwids, i);
            if (protocol != null) {
                protocols.add(protocol);
            }
        }
        Utils.log("Network", "共有"+ protocols.size() + "个协议");
        appContext = context.getApplicationContext();
    }

    private static NetworkProtocol createProtocol(Context context, String nwids, int index)
    {
        if (nwids == null) return null;
        if (nwids.length() < index) return null;
        Integer nid = null;
        try {
            nid = Integer.parseInt(nwids.substring(index, index + 1));
            if (nid.intValue() == 1) {
                return HttpProtocol.getInstance(nid.intValue());
            }
        } catch (Throwable t) {
        }
        return null;
    }

    public static boolean hasProtocols()
    {
        return protocols.size() != 0;
    }

    /**
     * Example: {"a":1} becomes p=sdk&content=%7B%22a%22%3A1%7D.
     */
    static String encodeData(JSONObject doc) throws Exception {
        String str = doc.toString();
        Utils.log("sendData", str);
        String content = "p=sdk&content=" + Utils.encode(str);
        Utils.log("sendData", content);
        return content;
    }

    /**
     * Changes params in place and returns it; a null context or null params is returned untouched.
     */
    public static JSONObject fillHeader(Context context, JSONObject params) throws Exception {
        if (context == null || params == null) {
            return params;
        }
        try {

            String appkey = Utils.getAppKey(context);
            boolean isException = params.has("exception");
            JSONObject header = null;
            String k = null;
            // The app key in an existing header wins over the package name. With no header, one is
            // built for the package name and marked noH "1".
            if (params.has("header")) {
                header = params.getJSONObject("header");
            }
            if(header != null && header.has("k")) {
                appkey = header.getString("k");
            }
            JSONObject headerTemp = null;
            if (header == null) {
                headerTemp = HeaderBuilder.build(context, appkey, isException);
                JsonUtil.put(headerTemp, "noH", "1");
                if (headerTemp != null) {
                    params.put("header", headerTemp);
                }
            } else {
                // An existing header only gains the crash fields (lv, mem), and only when the
                // document carries "exception".
                if (isException) {
                    HeaderBuilder.addExceptionInfo(context, appkey, header);
                }
            }
            Integer isFirst = null;
            if (headerTemp != null) {
                header = headerTemp;
            }
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            // tt is the send count of the header's key; the count goes up only after a successful
            // upload.
            try {
                k = header.getString("k");
                long time = getTimes(appContext, k);
                header.put("tt", time);
            } catch (Throwable e) {
                if (Utils.isBitSet(Config.getReportFlags(appContext),2)) {
                    QHStatAgent.onSessionEvent(appContext,Utils.getStackTrace(e), "dcsdk");
                }
                Utils.log("Network", "", e);
            }

            // aid and "if" are added only when the last send that carried them was at least 7200 s
            // (two hours) ago, or when none is marked. "if" is 0 when the Android ID matches the
            // last one sent, ignoring case, and 1 otherwise.
            if(TimeRecorder.isTimeElapsed(appContext, TimeRecorder.Key.LastSendTime.name(), 7200L)) {
                androidId = QHDevice.getDeviceId(appContext, QHDevice.DataType.AndroidID);
                JsonUtil.put(header, "aid", androidId);
                String lastAid = DataStore.getString(appContext, "LastAID", "");
                isFirst = (androidId.equalsIgnoreCase(lastAid) ? 0 : 1);
                JsonUtil.put(header, "if", isFirst);
            } else {
                androidId = null;
            }
            // Bit 0 of the report flags adds the last IP kept in PrefStore as LIP; when no IP is
            // kept, LIP is left out.
            if (Utils.isBitSet(Config.getReportFlags(appContext), 0)) {
                String ip = PrefStore.get(appContext, "LastIP", null);
                JsonUtil.put(header, "LIP", ip);
            }
        } catch (Throwable t) {
            if (Utils.isBitSet(Config.getReportFlags(appContext),2)) {
                QHStatAgent.onSessionEvent(appContext,Utils.getStackTrace(t), "dcsdk");
            }
        }
        return params;
    }

    /**
     * Runs until storage returns an empty array. "{}" and unparsable text are removed, the bytes
     * hex-dumped in debug mode. A sent package is removed and the next one is read. A failed send
     * stops the loop and keeps the package for the next flush, unless ReportSwitch 2 is on, in
     * which case it is removed anyway. An exception while sending also stops the loop.
     */
    public static void sendPending()
    {
        Utils.log("Network", "get next Package");
        byte[] data = null;
        while (true) {
            data = DataStorage.readNext(appContext);
            if (data.length <= 0) {
                break;
            }
            JSONObject doc = null;
            try {
                String text = Utils.decode(data);
                if (text.equals("{}")) {
                    DataStorage.removeCurrent(appContext);
                    continue;
                }
                doc = new JSONObject(text);
                Utils.log("QHStatAgent", "FileData: " + doc.toString());
            } catch (Throwable e) {
                Utils.log("QHStatAgent", Utils.dump(data));

                Utils.log("Network", "", e);
                DataStorage.removeCurrent(appContext);
                if (Utils.isBitSet(Config.getReportFlags(appContext),2)) {
                    QHStatAgent.onSessionEvent(appContext,Utils.getStackTrace(e), "dcsdk");
                }
                continue;
            }
            if (doc == null) {
                return;
            }
            boolean hasError = true;
            try {
                if (sendToProtocols(appContext, doc)) {
                    hasError = false;
                }
                QHStatAgent.setSendFailed(hasError);
                if (hasError && (!ReportSwitch.isOn(2))) {
                    return;
                }
                DataStorage.removeCurrent(appContext);
            } catch (Throwable t) {
                Utils.log("Network", "Got exception while trying to submit event data: " + doc.toString(), t);
                hasError = true;
                QHStatAgent.setSendFailed(hasError);
                return;
            }
        }
    }

    public static void flush()
    {
        sendPending();
    }

    /**
     * Sends one document at once without storing it. The "report" lock keeps it from interleaving
     * with a flush in this or another process. Any exception returns false.
     */
    public static boolean sendRealtime(Context context, JSONObject doc)
    {
        Utils.log("QHStatAgent", "实时上报");
        ProcessLock db = ProcessLock.obtain(appContext,"report");
        try
        {
            db.lock();
            boolean ret = sendToProtocols(context, doc);
            return ret;
        }
        catch (Throwable t)
        {
            Utils.log("Network", "", t);
        }
        finally
        {
            db.unlock();
            db.close();
        }
        return false;
    }

    private synchronized static boolean sendToProtocols(Context context, JSONObject doc)
    {
        if (!hasProtocols()) {
            Utils.logError("Network", "网络接口尚未初始化！");
            return false;
        }
        try {
            SessionTracker.update(appContext);
        }catch (Throwable tt){
            Utils.log("Network","",tt);
        }

        boolean isSend = false;

        try {
            // fillHeader returns the whole document, so header here is the document, and pp and er
            // go into its nested "header" object.
            JSONObject header = fillHeader(context, doc);
            for (NetworkProtocol protocol : protocols)
            {
                if (protocol == null) continue;
                Utils.log("Network", "NetworkId:" + protocol.getProtocolId());
                try {
                    // A positive Network_PP means the last attempt failed with that protocol id.
                    // The id and the error text are attached to every document until a send
                    // succeeds. Example: protocol 1 fails with "timeout", so the next document
                    // carries pp 1 and er "timeout".
                    long pp = PrefStore.get(context, "Network_PP", 0L);
                    if (pp > 0) {
                        JsonUtil.putNested(header, "header", "pp", pp);
                        String er = PrefStore.get(context, "Network_ER", null);
                        if (er != null) {
                            // The ASCII characters : " , [ ] become their full-width forms, so the
                            // error text contains none of them.
                            er = er.replace(":", "：").replace("\"", "“")
                                    .replace(",", "，").replace("[", "【")
                                    .replace("]", "】");
                        }
                        JsonUtil.putNested(header, "header", "er",er);
                    }
                    SendResult result = protocol.send(context, encodeData(header));
                    Utils.log("Network", result.isSuccess() +  "-----------");
                    // On success only: mark the day, mark the time only if aid was sent, raise tt
                    // for the header's key, clear the stored failure, and keep LastVersion and
                    // LastAID for the next lv and "if" values. Errors in these steps are logged,
                    // and the send still counts as done.
                    if (result.isSuccess()) {
                        isSend = true;
                        try{
                            //上传成功，记录发送日期
                            TimeRecorder.markToday(context,TimeRecorder.Key.LastSendDate.name());
                            if(androidId != null) {
                                TimeRecorder.markTime(context, TimeRecorder.Key.LastSendTime.name());
                            }
                            JSONObject _header = header.getJSONObject("header");
                            String appkey = JsonUtil.getString(_header,"k", "");
                            Utils.log("Network","解析出来的header里的appkey----------" + appkey);
                            //TT增加1
                            incrementTimes(context,appkey);
                            PrefStore.remove(context,"Network_PP");
                            PrefStore.remove(context,"Network_ER");
                            DataStore.put(context, "LastVersion", Config.getVersion());
                            if(androidId != null) {
                                DataStore.put(context, "LastAID", androidId);
                            }
                        }catch(Throwable e){
                            Utils.log("Network", e.toString());
                        }
                        // The first success ends the loop, and later protocols are not tried.
                        break;
                    }else{
                        // A failure records this protocol and its message, and the loop moves on
                        // to the next protocol.
                        PrefStore.put(context, "Network_PP", protocol.getProtocolId());
                        PrefStore.put(context,"Network_ER",result.getMessage());
                    }
                    
                } catch (Throwable t) {
                    Utils.log("Network", "", t);
                }
            }

        } catch (Throwable t) {
            Utils.log("Network", "", t);

        }
        return isSend;
    }
}
