/*
 * Holds the player's tunable settings, each starting at a built-in default, and fills them from a
 * JSON config string whose "play" object supplies the values. fromJsonStr creates a fresh instance
 * and stops early when that object sets enable to 0. Otherwise it maps each known key through its
 * setter and leaves the default for any key that is absent. Getters are read by the rest of the
 * player, and getUse_qy265dec also consults isX86 so the stored flag is masked on x86 devices.
 * toString lists every field and getVarCount counts its '=' signs, and fromJsonStr logs both after
 * parsing.
 */
package com.qihoo.livecloud.config;

import android.os.Build;
import android.text.TextUtils;

import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerSettings {
    /**
     * Same value as the initial defaults of gp_play_state_upload and gp_play_state_upload_size.
     */
    private static final int NO_USE_CLOUDCONTROL = -1000;
    /**
     * Log tag for every message written by fromJsonStr.
     */
    static final String TAG = "NewCloudControl";

    /**
     * Defaults to 1. fromJsonStr copies a non-zero "enable" value here, but a 0 value makes it
     * return before this field is touched, so it stays 1 in that case.
     */
    int enable = 1;

    int skipDetectFull = 1; //是否快速打开;0非快速打开，1快速打开
    int bufferingType = 0;  //缓冲认类型;0时间，1秒
    int bufferingFirst = 300;   //快速打开buffer
    int bufferingMaxTime = 10000;//最大buffer

    int use_sound_speed = 0; //是否使用倍速播放
    int duration_sound_speed_1 = 10000;  //第一个变倍速的时间，ms
    /**
     * Read from "chase_track_speed" via getDouble and narrowed to float.
     */
    float sound_speed_1 = 2; //第一个系数
    int use_rtmp_delay_reconnection = 0; //是否进行重连
    int duration_delay_reconnection = 15000;   //上次重连时间精度
    int use_framedrop_first = 0;   //第一次是否进行丢帧
    int max_buffering_delay = 2000;   //最大缓存时长,ms
    int max_rtmp_reconnection_waittime = 2000;   //最大恢复时间ms
    /**
     * These huikan_* fields are filled from the vod_* keys, while the live_* keys fill the
     * buffering fields above.
     */
    int huikan_skip_detect_fullstreaminfo = 1;
    int huikan_buffering_first = 300;
    int huikan_buffering_max_time = 2000;

    int use_hw_decode = 0;
    /**
     * No key in fromJsonStr sets either gp_play_state_upload field, so both keep -1000 unless
     * their setters are called.
     */
    int gp_play_state_upload = -1000;
    long gp_play_state_upload_size = -1000;

    /**
     * Stored as read from "use_h265decode", but callers see it only through getUse_qy265dec, which
     * returns 0 on x86.
     */
    int use_qy265dec = 0;

    int open_addgroup = 1;

    int use_p2p = 0; //优先使用p2p流播放
    int p2p_rate = 0; //p2p拉流概率
    /**
     * Kept as the raw string given, and nothing here splits or checks its colon-separated parts.
     */
    String p2p_operators = "1:1:1";

    int use_hw_record = 0;

    /**
     * Read with getDouble, so fractional JSON values such as 1.5 are kept exactly.
     */
    double ip_scheduling_timeout = 1.5;
    int pre_scheduling_dirtytime = 60;
    int failed_count_265 = 2;

    int plugin_type = 0; // 1 静默下载 2 触发下载

    // filter
    int filter_enable = 1;
    /**
     * Like plugin_type, the filter fields count toward neither matchCount nor matchCount1. The
     * three float ones are read as strings and parsed, and they keep these defaults when parsing
     * fails.
     */
    int filter_mode = 0;
    float filter_brightness = 0.05F;
    float filter_contrast = 1.16F;
    float filter_saturation = 1.2F;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getSkipDetectFull() {
        return skipDetectFull;
    }

    public void setSkipDetectFull(int skipDetectFull) {
        this.skipDetectFull = skipDetectFull;
    }

    public int getBufferingType() {
        return bufferingType;
    }

    public void setBufferingType(int bufferingType) {
        this.bufferingType = bufferingType;
    }

    public int getBufferingFirst() {
        return bufferingFirst;
    }

    public void setBufferingFirst(int bufferingFirst) {
        this.bufferingFirst = bufferingFirst;
    }

    public int getBufferingMaxTime() {
        return bufferingMaxTime;
    }

    public void setBufferingMaxTime(int bufferingMaxTime) {
        this.bufferingMaxTime = bufferingMaxTime;
    }

    public int getUse_sound_speed() {
        return use_sound_speed;
    }

    public void setUse_sound_speed(int use_sound_speed) {
        this.use_sound_speed = use_sound_speed;
    }

    public int getDuration_sound_speed_1() {
        return duration_sound_speed_1;
    }

    public void setDuration_sound_speed_1(int duration_sound_speed_1) {
        this.duration_sound_speed_1 = duration_sound_speed_1;
    }

    public float getSound_speed_1() {
        return sound_speed_1;
    }

    public void setSound_speed_1(float sound_speed_1) {
        this.sound_speed_1 = sound_speed_1;
    }

    public int getUse_rtmp_delay_reconnection() {
        return use_rtmp_delay_reconnection;
    }

    public void setUse_rtmp_delay_reconnection(int use_rtmp_delay_reconnection) {
        this.use_rtmp_delay_reconnection = use_rtmp_delay_reconnection;
    }

    public int getDuration_delay_reconnection() {
        return duration_delay_reconnection;
    }

    public void setDuration_delay_reconnection(int duration_delay_reconnection) {
        this.duration_delay_reconnection = duration_delay_reconnection;
    }

    public int getUse_framedrop_first() {
        return use_framedrop_first;
    }

    public void setUse_framedrop_first(int use_framedrop_first) {
        this.use_framedrop_first = use_framedrop_first;
    }

    public int getMax_buffering_delay() {
        return max_buffering_delay;
    }

    public void setMax_buffering_delay(int max_buffering_delay) {
        this.max_buffering_delay = max_buffering_delay;
    }

    public int getHuikan_skip_detect_fullstreaminfo() {
        return huikan_skip_detect_fullstreaminfo;
    }

    public void setHuikan_skip_detect_fullstreaminfo(int huikan_skip_detect_fullstreaminfo) {
        this.huikan_skip_detect_fullstreaminfo = huikan_skip_detect_fullstreaminfo;
    }

    public int getHuikan_buffering_first() {
        return huikan_buffering_first;
    }

    public void setHuikan_buffering_first(int huikan_buffering_first) {
        this.huikan_buffering_first = huikan_buffering_first;
    }

    public int getHuikan_buffering_max_time() {
        return huikan_buffering_max_time;
    }

    public void setHuikan_buffering_max_time(int huikan_buffering_max_time) {
        this.huikan_buffering_max_time = huikan_buffering_max_time;
    }

    public int getUse_hw_decode() {
        return use_hw_decode;
    }

    public void setUse_hw_decode(int use_hw_decode) {
        this.use_hw_decode = use_hw_decode;
    }

    public void setGp_play_state_upload(int gp_play_state_upload) {
        this.gp_play_state_upload = gp_play_state_upload;
    }

    public int getGp_play_state_upload() {
        return gp_play_state_upload;
    }

    public void setGp_play_state_upload_size(long gp_play_state_upload_size) {
        this.gp_play_state_upload_size = gp_play_state_upload_size;
    }

    public long getGp_play_state_upload_size() {
        return gp_play_state_upload_size;
    }

    public int getMax_rtmp_reconnection_waittime() {
        return max_rtmp_reconnection_waittime;
    }

    public void setMax_rtmp_reconnection_waittime(int max_rtmp_reconnection_waittime) {
        this.max_rtmp_reconnection_waittime = max_rtmp_reconnection_waittime;
    }

    public void setUse_qy265dec(int use_qy265dec) {
        this.use_qy265dec = use_qy265dec;
    }

    /**
     * Returns 0 on any device whose CPU ABI contains "x86", whatever was stored. Elsewhere it
     * returns the value set from "use_h265decode", or the default 0.
     */
    public int getUse_qy265dec() {
        if (this.isX86()) {
            return 0;
        }

        return use_qy265dec;
    }

    public void setOpen_addgroup(int open_addgroup) {
        this.open_addgroup = open_addgroup;
    }

    public int getOpen_addgroup() {
        return open_addgroup;
    }

    public void setUse_p2p(int use_p2p) {
        this.use_p2p = use_p2p;
    }

    public int getUse_p2p() {
        return use_p2p;
    }

    public int getP2p_rate() {
        return p2p_rate;
    }

    public void setP2p_rate(int p2p_rate) {
        this.p2p_rate = p2p_rate;
    }

    public void setUse_hw_record(int use_hw_record) {
        this.use_hw_record = use_hw_record;
    }

    public int getUse_hw_record() {
        return use_hw_record;
    }

    public double getIp_scheduling_timeout() {
        return ip_scheduling_timeout;
    }

    public void setIp_scheduling_timeout(double ip_scheduling_timeout) {
        this.ip_scheduling_timeout = ip_scheduling_timeout;
    }

    public int getPre_scheduling_dirtytime() {
        return pre_scheduling_dirtytime;
    }

    public void setPre_scheduling_dirtytime(int pre_scheduling_dirtytime) {
        this.pre_scheduling_dirtytime = pre_scheduling_dirtytime;
    }

    public int getFailed_count_265() {
        return failed_count_265;
    }

    public void setFailed_count_265(int failed_count_265) {
        this.failed_count_265 = failed_count_265;
    }

    public String getP2p_operators() {
        return p2p_operators;
    }

    public void setP2p_operators(String p2p_operators) {
        this.p2p_operators = p2p_operators;
    }

    public int getPlugin_type() {
        return plugin_type;
    }

    public void setPlugin_type(int plugin_type) {
        this.plugin_type = plugin_type;
    }

    public int getFilter_enable() {
        return filter_enable;
    }

    public int getFilter_mode() {
        return filter_mode;
    }

    public float getFilter_brightness() {
        return filter_brightness;
    }

    public float getFilter_contrast() {
        return filter_contrast;
    }

    public float getFilter_saturation() {
        return filter_saturation;
    }

    public void setFilter_enable(int filter_enable) {
        this.filter_enable = filter_enable;
    }

    public void setFilter_mode(int filter_mode) {
        this.filter_mode = filter_mode;
    }

    public void setFilter_brightness(float filter_brightness) {
        this.filter_brightness = filter_brightness;
    }

    public void setFilter_contrast(float filter_contrast) {
        this.filter_contrast = filter_contrast;
    }

    public void setFilter_saturation(float filter_saturation) {
        this.filter_saturation = filter_saturation;
    }

    /**
     * Lists all 34 fields as name=value pairs. getVarCount counts the '=' signs in this text, so
     * each added field must appear as exactly one such pair to be counted.
     */
    @Override
    public String toString() {  // 变量count+=1
        // Each pair adds one '=', and so does any '=' inside p2p_operators, which is printed
        // verbatim between quotes. With the defaults the total is 34.
        return  "PlayerSettings{" +
                "enable=" +  enable +
                ", skipDetectFull=" + skipDetectFull + // 1
                ", bufferingType=" + bufferingType + // 2
                ", bufferingFirst=" + bufferingFirst + // 3
                ", bufferingMaxTime=" + bufferingMaxTime +// 4
                ", use_sound_speed=" + use_sound_speed +// 5
                ", duration_sound_speed_1=" + duration_sound_speed_1 +// 6
                ", sound_speed_1=" + sound_speed_1 +// 7
                ", use_rtmp_delay_reconnection=" + use_rtmp_delay_reconnection +// 8
                ", duration_delay_reconnection=" + duration_delay_reconnection +// 9
                ", use_framedrop_first=" + use_framedrop_first +// 10
                ", max_buffering_delay=" + max_buffering_delay +// 11
                ", max_rtmp_reconnection_waittime=" + max_rtmp_reconnection_waittime +// 12
                ", huikan_skip_detect_fullstreaminfo=" + huikan_skip_detect_fullstreaminfo +// 13
                ", huikan_buffering_first=" + huikan_buffering_first +// 14
                ", huikan_buffering_max_time=" + huikan_buffering_max_time +// 15
                ", use_hw_decode=" + use_hw_decode +// 16
                ", gp_play_state_upload=" + gp_play_state_upload +// 17
                ", gp_play_state_upload_size=" + gp_play_state_upload_size +// 18
                ", use_qy265dec=" + use_qy265dec +// 19
                ", open_addgroup=" + open_addgroup +// 20
                ", use_p2p=" + use_p2p +// 21
                ", p2p_rate=" + p2p_rate +// 22
                ", p2p_operators='" + p2p_operators + '\'' +// 23
                ", use_hw_record=" + use_hw_record +// 24
                ", ip_scheduling_timeout=" + ip_scheduling_timeout +// 25
                ", pre_scheduling_dirtytime=" + pre_scheduling_dirtytime +// 26
                ", failed_count_265=" + failed_count_265 +// 27
                ", plugin_type=" + plugin_type +// 28
                ", filter_enable=" + filter_enable +
                ", filter_mode=" + filter_mode +
                ", filter_brightness=" + filter_brightness +
                ", filter_contrast=" + filter_contrast +
                ", filter_saturation=" + filter_saturation +
                '}';
    }

    /**
     * Never returns null. A null or empty string, a JSON error or enable=0 all yield an instance
     * holding the defaults, plus whatever was set before an error.
     */
    public static PlayerSettings fromJsonStr(String jsonStr) {
        PlayerSettings settings = new PlayerSettings();

        // TextUtils.isEmpty treats null and "" alike, so both skip parsing and return the
        // defaults.
        if (TextUtils.isEmpty(jsonStr)) {
            return settings;
        }

        try {
            JSONObject jObj = new JSONObject(jsonStr);
            // getJSONObject throws JSONException when "play" is absent or is not an object, and
            // the catch below then returns the untouched defaults.
            JSONObject data = jObj.getJSONObject("play");
            if (data != null) {
                // Checked before the loop, so a disabled config skips every other key. For
                // example, {"play":{"enable":0,"live_buffering_first":500}} keeps bufferingFirst
                // at 300 and enable at 1.
                if (data.has("enable")) {
                    // getInt throws if "enable" is not numeric, which also ends in the catch and
                    // returns the defaults.
                    int enable = data.getInt("enable");
                    if (enable == 0) {
                        PlayerLogger.v(TAG, "PlayerSettings enable = 0 return " + settings.toString());
                        return settings;
                    }
                }
                Iterator<String> keys = data.keys();
                // count tallies every key seen, matchCount tallies the keys from live_fast_open
                // through enable, and matchCount1 tallies unknown keys. All three feed only the
                // log line after the loop.
                int count = 0;
                int matchCount = 0; // 仅仅针对返回字段匹配有效
                int matchCount1 = 0;
                while (keys.hasNext()) {
                    // Keys are compared exactly and case-sensitively, and a JSONObject holds each
                    // key once, so no setter runs twice.
                    String key = keys.next();

                    count++;

                    // If any getInt, getDouble or getString in this chain throws, the loop stops
                    // at that key. Settings already applied stay, later keys are not read, and the
                    // partly filled object is returned after the catch.
                    if (key.equals("live_fast_open")) {
                        settings.setSkipDetectFull(data.getInt(key));// 1
                        matchCount++;
                    }else if (key.equals("live_buffering_type")) {
                        settings.setBufferingType(data.getInt(key));// 2
                        matchCount++;
                    }else if (key.equals("live_buffering_first")) {
                        settings.setBufferingFirst(data.getInt(key));// 3
                        matchCount++;
                    }else if (key.equals("live_buffering_max_time")) {
                        settings.setBufferingMaxTime(data.getInt(key));// 4
                        matchCount++;
                    }else if (key.equals("optimize_delay")) {
                        settings.setUse_sound_speed(data.getInt(key));// 5
                        matchCount++;
                    }else if (key.equals("duration_chase_track")) {
                        settings.setDuration_sound_speed_1(data.getInt(key));// 6
                        matchCount++;
                    }else if (key.equals("chase_track_speed")) {
                        // Narrowed from double, so 1.5 becomes 1.5f and an integer 2 becomes 2.0f.
                        settings.setSound_speed_1((float) data.getDouble(key));// 7
                        matchCount++;
                    }else if (key.equals("use_delay_reconnection")) {
                        settings.setUse_rtmp_delay_reconnection(data.getInt(key));// 8
                        matchCount++;
                    }else if (key.equals("duration_delay_reconnection")) {
                        settings.setDuration_delay_reconnection(data.getInt(key));// 9
                        matchCount++;
                    }else if (key.equals("max_reconnection_waittime")) {
                        // This test comes before use_framedrop_first, but each key matches only
                        // one branch, so the order of these tests does not change the result.
                        settings.setMax_rtmp_reconnection_waittime(data.getInt(key));// 12
                        matchCount++;
                    }else if (key.equals("use_framedrop_first")) {
                        settings.setUse_framedrop_first(data.getInt(key));// 10
                        matchCount++;
                    }else if (key.equals("max_buffering_delay")) {
                        settings.setMax_buffering_delay(data.getInt(key));// 11
                        matchCount++;
                    }else if (key.equals("vod_fast_open")) {
                        settings.setHuikan_skip_detect_fullstreaminfo(data.getInt(key));// 13
                        matchCount++;
                    }else if (key.equals("vod_buffering_first")) {
                        settings.setHuikan_buffering_first(data.getInt(key));// 14
                        matchCount++;
                    }else if (key.equals("vod_buffering_max_time")) {
                        settings.setHuikan_buffering_max_time(data.getInt(key));// 15
                        matchCount++;
                    }else if (key.equals("use_hw_decode")) {
                        settings.setUse_hw_decode(data.getInt(key));// 16
                        matchCount++;
                    }else if (key.equals("use_h265decode")) {
                        // Stores the raw value, and the x86 override is applied only at read time
                        // in getUse_qy265dec.
                        settings.setUse_qy265dec(data.getInt(key));// 19
                        matchCount++;
                    }else if (key.equals("open_addgroup")) {
                        settings.setOpen_addgroup(data.getInt(key));// 20
                        matchCount++;
                    }else if (key.equals("use_p2p")) {
                        settings.setUse_p2p(data.getInt(key));// 21
                        matchCount++;
                    }else if (key.equals("p2p_rate")) {
                        settings.setP2p_rate(data.getInt(key));// 22
                        matchCount++;
                    }else if (key.equals("p2p_operators")) {
                        // Android's getString coerces a number to its text, so a numeric JSON
                        // value is stored as that text rather than in the colon form.
                        settings.setP2p_operators(data.getString(key));// 23
                        matchCount++;
                    }else if (key.equals("use_hw_record")) {
                        settings.setUse_hw_record(data.getInt(key));// 24
                        matchCount++;
                    }else if (key.equals("ip_scheduling_timeout")) {
                        settings.setIp_scheduling_timeout(data.getDouble(key));// 25
                        matchCount++;
                    }else if (key.equals("pre_scheduling_dirtytime")) {
                        settings.setPre_scheduling_dirtytime(data.getInt(key));// 26
                        matchCount++;
                    }else if (key.equals("failed_count_265")) {
                        settings.setFailed_count_265(data.getInt(key));// 27
                        matchCount++;
                    }else if (key.equals("enable")) {
                        // Reached only when enable is non-zero, because the zero case already
                        // returned above the loop.
                        settings.setEnable(data.getInt(key));
                        matchCount++;
                    } else if (key.equals("plugin_type")) {
                        // Unlike the branches above, this branch and the filter branches do not
                        // add to matchCount.
                        settings.setPlugin_type(data.getInt(key));// 28
                    } else if (key.equals("filter_enable")) {
                        settings.setFilter_enable(data.getInt(key));
                    } else if (key.equals("filter_mode")) {
                        settings.setFilter_mode(data.getInt(key));
                    } else if (key.equals("filter_brightness")) {
                        // Read as a string so that both "0.05" and 0.05 in JSON are accepted,
                        // since getString coerces numbers to text.
                        String value = data.getString(key);
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                // Text that Float.parseFloat rejects, such as "abc", is dropped
                                // silently and the 0.05F default stays.
                                settings.setFilter_brightness(Float.parseFloat(value));
                            } catch (Exception e) {
                            }
                        }
                    } else if (key.equals("filter_contrast")) {
                        String value = data.getString(key);
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                // Handled the same way as brightness, so unparsable text keeps
                                // 1.16F.
                                settings.setFilter_contrast(Float.parseFloat(value));
                            } catch (Exception e) {
                            }
                        }
                    } else if (key.equals("filter_saturation")) {
                        String value = data.getString(key);
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                // Unparsable text keeps the 1.2F default.
                                settings.setFilter_saturation(Float.parseFloat(value));
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Unknown keys are logged and counted but otherwise ignored, so extra keys
                        // in the config do not stop parsing.
                        PlayerLogger.v(TAG, "not match key =  " + key);
                        matchCount1++;
                    }
                }

                // getVarCount builds the toString text once more here, and with the defaults it
                // reports 34.
                PlayerLogger.v(TAG, "play json all obj count " + count + " var count " + settings.getVarCount() + " match count " + matchCount + " not match count " + matchCount1);
                PlayerLogger.v(TAG, settings.toString());
            }
        } catch (JSONException e) {
            // The exception is printed, not rethrown, so callers cannot tell a failed parse from
            // an empty config.
            e.printStackTrace();
        }
        return settings;
    }

    /**
     * Counts the '=' characters in toString, which equals the number of listed fields unless
     * p2p_operators itself contains '='. If a Throwable occurs, the method returns the count
     * reached so far.
     */
    public int getVarCount() {
        int count = 0;
        try {
            String info = this.toString();
            // The regex "=" matches the literal character, so each match is one '=' sign.
            Pattern pattern = Pattern.compile("=");
            Matcher matcher = pattern.matcher(info);
            while (matcher.find()) {
                count++;
            }
        } catch (Throwable e) {
        }
        return count;
    }
    /**
     * Static, and reads only the primary ABI from Build.CPU_ABI. "x86_64" also contains "x86", so
     * it returns true too.
     */
    public static boolean isX86() {
        try {
            String cpu = Build.CPU_ABI;
            if (cpu != null) {
                // Lowercasing lets an upper-case "X86" match as well.
                cpu = cpu.toLowerCase();
                if (cpu != null) {
                    if (cpu.contains("x86")) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
        }

        // Reached for a null ABI, any ABI without "x86", or any Throwable while reading it.
        return false;
    }
}
