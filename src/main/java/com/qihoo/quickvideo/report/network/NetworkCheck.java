/*
 * Builds and records a diagnostic event that says whether a report server is reachable.
 * checkNetworkAsync acts only when bit 5 of the report flags is set, and then queues the work on
 * TaskExecutor.EXECUTOR. buildNetworkStatus resolves the server host and probes its port, falling
 * back to a fixed reference site when the host cannot be resolved or reached. The result is stored
 * through DataStorage at level L5 as a "__DC_Network_Status__" event.
 */
package com.qihoo.quickvideo.report.network;

import android.content.Context;

import com.qihoo.quickvideo.report.QHStatAgent;
import com.qihoo.quickvideo.report.SafeRunnable;
import com.qihoo.quickvideo.report.common.Config;
import com.qihoo.quickvideo.report.common.EventBuilder;
import com.qihoo.quickvideo.report.common.Utils;
import com.qihoo.quickvideo.report.storage.DataStorage;
import com.qihoo.quickvideo.report.task.TaskExecutor;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * </p><br/>
 * 类描述：主站网络环境检测 <br/>
 */
public class NetworkCheck {
    /**
     * 异步检测
     */
    public static void checkNetworkAsync(final Context context, final String urlStr){
        if (Utils.isBitSet(Config.getReportFlags(context),5)) {
            SafeRunnable task = new SafeRunnable(){
                @Override
                public void runSafely() throws Throwable {
                    // Port 80 is probed whatever port the URL names; a null result means the event
                    // could not be built, and nothing is recorded.
                    JSONObject obj = buildNetworkStatus(context, urlStr, 80);
                    if (obj == null){
                        return;
                    }
                    DataStorage.record(context,obj,false, QHStatAgent.DataUploadLevel.L5);
                }
            };
            TaskExecutor.EXECUTOR.execute(task);
        }
    }


    /**
     * Fields that are never set stay null in the event. An unresolvable host leaves ip and port
     * null and sets only port360, while an exception sets ip to "err".
     */
    static JSONObject buildNetworkStatus(Context context, String urlStr, int port) {
        String ip = null;
        String host = null;
        String mainPort = null;
        String port360 = null;
        boolean isNetworkAvail = false;

        try {
            isNetworkAvail = Utils.isNetworkAvailable(context);
            URL url = new URL(urlStr);
            host = url.getHost();
            InetSocketAddress address = new InetSocketAddress(url.getHost(), port);
            if (address != null && address.getAddress() != null) {
                ip = address.getAddress().getHostAddress();
                // The reference site is probed only when the server port is unreachable, so
                // port360 stays null when mainPort is "1".
                mainPort = portReachable(url.getHost(), port) ? "1" : "0";
                if (mainPort.equals("0")) {
                    port360 = portReachable("www.reference.example", 80) ? "1" : "0";
                }
            } else {
                //地址为空，直接检测参考站点端口
                port360 = portReachable("www.reference.example", 80) ? "1" : "0";
            }
        } catch (Throwable e) {
            ip = "err";
            Utils.log("NetworkCheck", "", e);
            port360 = portReachable("www.reference.example", 80) ? "1" : "0";
        }
        Utils.log("NetworkCheck", "检测完成");
        try {
            //主机ip
            Map<String,String> properties = new HashMap<String,String>();
            properties.put("ip",ip);
            //发送请求的主机
            properties.put("host",host);
            //主机端口
            properties.put("port",mainPort);
            //参考站点端口
            properties.put("port360",port360);

            // The network-available flag is passed to EventBuilder as 1 or 0, along with the
            // current time.
            return EventBuilder.build(context, "__DC_Network_Status__", null, properties, isNetworkAvail ? 1 : 0, null ,null, System.currentTimeMillis());
        } catch (Throwable e) {
            Utils.log("NetworkCheck", "", e);
        }
        return null;
    }


    /**
     * Returns true only if a TCP connect completes within 30 seconds. Any error, including a
     * failed lookup, gives false, and the socket is closed in every case.
     */
    private static boolean portReachable(String ip, int port) {
        Utils.log("NetworkCheck", "开始检测端口:host=" + ip + ",port=" + port);
        boolean isReachable = false;
        Socket socket = new Socket();
        try {
            socket.setSoTimeout(30000);
            socket.connect(new InetSocketAddress(ip, port), 30000);
            isReachable = true;
        } catch (Throwable e) {
            Utils.log("NetworkCheck", "portCheck error", e);
        } finally {
            try {
                socket.close();
            } catch (Throwable e) {
                Utils.log("NetworkCheck", "portCheck error", e);
            }
        }
        return isReachable;
    }
}
