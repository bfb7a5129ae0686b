/*
 * Loads SDK settings from a JSON document, either a file path or the bundled asset
 * sdk_user_key.json, into a JsonVideoSetting. load reads the text, then parseJson hands the
 * top-level object to one parser per section: sdk_user gives app id, secret key and channel;
 * ad_spaceid gives per-slot AdSpaceConfig entries; enables sets boolean switches, including ones
 * inherited from VideoSetting; playerctrl gives the pause mode. The getters then serve these
 * values. If any section parser reports failure, load returns null rather than a partly filled
 * setting.
 */
package com.dalvavex.video.sdkconfig;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.VideoSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Json参数设置。
 */
public class JsonVideoSetting extends VideoSetting {


    /**
     * Slot indexes into adSpaces and adSpaceNames; SPACE_EXTRA lies outside both arrays, so
     * getAdSpace returns null for it.
     */
    public static final int SPACE_VIDEO_LIST = 0;
    public static final int SPACE_BEFORE_PLAY = 1;
    public static final int SPACE_AFTER_PLAY = 2;
    public static final int SPACE_DETAIL_IMG = 3;
    public static final int SPACE_DETAIL_LIST = 4;
    public static final int SPACE_EXTRA = 5;


    /**
     * Values of the "autopause" field; only PAUSE_MODE_STOP turns on isAutoPauseOnStop.
     */
    public static final int PAUSE_MODE_DEFAULT = 1;
    public static final int PAUSE_MODE_STOP = 2;



    /**
     * app信息
     */
    protected String appId;
    protected String secKey;
    protected String channel;
    /**
     * 广告位设置
     */
    protected AdSpaceConfig[] adSpaces = new AdSpaceConfig[5];
    /**
     * JSON keys under "ad_spaceid", in the same order as the SPACE_ constants, so the key at index
     * 1 fills SPACE_BEFORE_PLAY.
     */
    protected String[] adSpaceNames = new String[]{"vedeolist","beforplay","afterplay","detailimg","detaillist"};

    /**
     * 开关设置
     */
    protected boolean listPlay = true;
    protected boolean showComment = true;

    /**
     * Stays PAUSE_MODE_DEFAULT when the playerctrl section or its autopause key is absent.
     */
    protected int autoPauseMode = PAUSE_MODE_DEFAULT;

    /**
     * 获取appid
     * @return
     */
    @Override
    public String GetAppid() {
        return this.appId;
    }

    /**
     * 获取秘钥
     */
    @Override
    public String getSeckey() {
        return this.secKey;
    }

    /**
     * 上传渠道
     * @return
     */
    @Override
    public String getChanel() {
        return this.channel;
    }

    /**
     * 是否启用循环播放
     * @return
     */
    @Override
    public boolean isListplay() {
        return this.listPlay;
    }

    /**
     * 是否显示评论
     * @return
     */
    @Override
    public boolean isShowComment(){
        return this.showComment;
    }

    /**
     * 获取广告位设置
     * @param index
     * @return
     */
    @Override
    public AdSpaceConfig getAdSpace(int index) {
        // Valid indexes are 0 to 4, matching the length of adSpaces; an entry is also null when
        // its slot was missing from the JSON.
        if (index < 0 || index > 4) {
            return null;
        }
        return this.adSpaces[index];
    }

    @Override
    public boolean isAutoPauseOnStop() {
        // Any mode other than 2, such as 1 or an unknown 3, means no auto pause on stop.
        return PAUSE_MODE_STOP == this.autoPauseMode;
    }


    /**
     * 读取文件内容，文件不存在或读取失败返回空字符串
     * @param filePath
     * @return
     */
    private static String readFile(String filePath) {
        // A missing file yields "", which load treats like failed reading and answers with null.
        File jsonFile = new File(filePath);
        if(jsonFile == null || !jsonFile.exists())
            return "";
        try
        {
            FileInputStream fReader = new FileInputStream(jsonFile);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int res = 0;
            byte[] buffer = new byte[1024];
            // Copies the stream in 1024-byte chunks until read returns -1.
            while ((res = fReader.read(buffer)) != -1) {
                baos.write(buffer, 0, res);
            }
            baos.close();
            fReader.close();
            // Bytes are decoded with the platform default charset.
            return baos.toString();
        }
        catch (FileNotFoundException ex)
        {
            Logger2.e("loadsetting",ex.getMessage());
            return "";
        }
        catch (IOException ex)
        {
            Logger2.e("loadsetting",ex.getMessage());
            return "";
        }

    }

    private static String readAsset(Context context, String path){

        try {
            InputStream is = context.getAssets().open(path);
            // The buffer is sized by available() and filled with a single read call.
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(buffer,0,buffer.length);
            return byteArrayOutputStream.toString();

        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
    }


    /**
     * 加载JSON文件
     * @param path
     * @return
     */
    public static VideoSetting load(Context context,String path){
        String jsonStr ;
        // An empty or null path selects the bundled asset; otherwise the path names a file on
        // disk.
        if(TextUtils.isEmpty(path)){
            jsonStr = readAsset(context,"sdk_user_key.json");
        }else {
            jsonStr = readFile(path);
        }
        // Empty text from either reader, including after a read error, ends loading with null.
        if(TextUtils.isEmpty(jsonStr)){
            return null;
        }
        JsonVideoSetting setting = new JsonVideoSetting();
        // The new setting is returned only when every section parsed; otherwise it is discarded.
        if(parseJson(jsonStr,setting)){
            return setting;
        }
        return null;
    }


    /**
     * 读取布尔值
     * @param jsonHas 总的JSON数据对象
     * @param item 要查询的Key
     * @param defaultvalue 未查询到的默认值
     * @return 查询的key参数true/false结果，如果不存在该key返回默认值参数defaultvalue
     */
    private static boolean optBoolean(JSONObject jsonHas,String item,boolean defaultvalue){
        // A key that is present but neither a boolean nor a "true"/"false" string yields false,
        // not defaultvalue; only an absent key keeps the default.
        if(TextUtils.isEmpty(item)||jsonHas == null){
            return defaultvalue;
        }
        if(!jsonHas.has(item)){
            return defaultvalue;
        }
        return jsonHas.optBoolean(item);
    }


    private static boolean parsePlayerCtrl(JsonVideoSetting setting,JSONObject jsonHas){
        if(jsonHas == null){
            return false;
        }
        try {
            // playerctrl is optional: without it the pause mode falls back to PAUSE_MODE_DEFAULT
            // and this parser still succeeds.
            JSONObject jsonobj = jsonHas.has("playerctrl") ? jsonHas.getJSONObject("playerctrl") : null;
            if(jsonobj == null){
                setting.autoPauseMode = PAUSE_MODE_DEFAULT;
            }else{
                setting.autoPauseMode = jsonobj.optInt("autopause", PAUSE_MODE_DEFAULT);
            }
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
        return  true;
    }

    /**
     * 解析APP KEY
     * @param setting
     * @param jsonHas
     * @return
     */
    private static boolean parseSdkUser(JsonVideoSetting setting,JSONObject jsonHas){
        if(jsonHas == null){
            return false;
        }
        try {
            // sdk_user is required; getJSONObject throws JSONException when it is missing, making
            // this parser and the whole load fail.
            JSONObject jsonobj = jsonHas.getJSONObject("sdk_user");
            if(jsonobj == null){
                return false;
            }
            // All three keys are required: getString throws for a missing one, though fields set
            // before the throw keep their values.
            setting.appId = jsonobj.getString("appid");
            setting.secKey = jsonobj.getString("seckey");
            setting.channel = jsonobj.getString("chanel");
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
        return  true;
    }

    /**
     * 解析广告位设置
     * @param setting
     * @param jsonHas
     * @return
     */
    private static boolean parseAdSpaces(JsonVideoSetting setting,JSONObject jsonHas){
        if(jsonHas == null){
            return false;
        }
        try {
            // ad_spaceid is required, while each slot inside it is optional.
            JSONObject jsonobj = jsonHas.getJSONObject("ad_spaceid");
            if(jsonobj == null){
                return false;
            }
            String[] adSpaceNames = setting.adSpaceNames;
            int index = 0;
            int count = adSpaceNames.length;
            for(;index < count;index++){
                // optJSONObject returns null for a missing or non-object slot, which leaves that
                // entry of adSpaces null.
                JSONObject spaceObj = jsonobj.optJSONObject(adSpaceNames[index]);
                if(spaceObj == null){
                    continue;
                }
                setting.adSpaces[index] = parseAdSpace(spaceObj);
            }
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
        return  true;
    }

    /**
     * 解析单个广告位设置
     * @return
     */
    private static AdSpaceConfig parseAdSpace(JSONObject jsonHas){
        if(jsonHas == null){
            return null;
        }
        // Missing keys default to "" for the id and 0 for the numbers, so an empty slot object {}
        // still yields a config with id "" and all zeros.
        String id = jsonHas.optString("id");
        int count = jsonHas.optInt("count");
        int interval = jsonHas.optInt("interval");
        int videosPerAd = jsonHas.optInt("videosperad");
        return  new AdSpaceConfig(id, count, interval, videosPerAd);
    }

    /**
     * 解析开关设置
     * @param setting
     * @param jsonHas
     * @return
     */
    private static boolean parseEnables(JsonVideoSetting setting,JSONObject jsonHas){
        if(jsonHas == null){
            return false;
        }
        try {
            // enables is required; each switch inside keeps its prior value when its key is
            // absent.
            JSONObject jsonobj = jsonHas.getJSONObject("enables");
            if(jsonobj == null){
                return false;
            }
            setting.UseNbPlayer = optBoolean(jsonobj,"usesdkplay",setting.UseNbPlayer);
            setting.Debugmodel = optBoolean(jsonobj,"debugmodel", setting.Debugmodel);
            setting.UseShareLayout = optBoolean(jsonobj,"useshareui", setting.UseShareLayout);
            setting.UseLogCatLog = optBoolean(jsonobj,"uselogcat",setting.UseLogCatLog);
            setting.UseFileLog = optBoolean(jsonobj,"usefilelog",setting.UseFileLog);
            setting.listPlay = optBoolean(jsonobj,"listplay", setting.listPlay);
            setting.showComment = optBoolean(jsonobj,"showcomment", setting.showComment);
            setting.incomeEable = optBoolean(jsonobj,"income", setting.incomeEable);
            setting.UseP2p = optBoolean(jsonobj,"usep2p", setting.UseP2p);
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
        return  true;
    }

    /**
     * 解析JSON 对象
     * @param jsonStr
     * @param setting
     * @return
     */
    private static boolean parseJson(String jsonStr,JsonVideoSetting setting){
        if(TextUtils.isEmpty(jsonStr)){
            return false;
        }
        JSONTokener jsonParser = new JSONTokener(jsonStr);
        try {
            // Malformed text makes nextValue throw JSONException, which this method turns into
            // false.
            JSONObject obj = (JSONObject) jsonParser.nextValue();
            if(obj == null){
                return false;
            }
            // every section is parsed, even after an earlier one failed
            boolean result = true;
            result = result & parseSdkUser(setting,obj);
            result = result & parseAdSpaces(setting,obj);
            result = result & parseEnables(setting,obj);
            result = result & parsePlayerCtrl(setting,obj);
            return result;
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
    }

}
