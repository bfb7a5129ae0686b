/*
 * Stores a timestamp and a count in CloudConfig. The count grows within the day of that timestamp
 * and restarts at 1 on a new day. Example: three calls today make getEntryActivityCountToday
 * return 3, and tomorrow it returns 0 until the next entry.
 */
package com.dalvavex.video.util;

import android.text.format.DateUtils;

import com.dalvavex.config.CloudConfig;

//记录用户进入App的次数
public class EntryStats {
    public static void recordEntryActivity(){
        // The default of 0 is never today, so the very first call takes the reset branch.
        long entryActivityTime = CloudConfig.getLong("app_globel_config_file","entry_activity_time",(long)0);
        if(DateUtils.isToday(entryActivityTime)){//是同一天记录
            int count = CloudConfig.getInt("app_globel_config_file","entry_activity_count",0);
            CloudConfig.putInt("app_globel_config_file","entry_activity_count",++count);
        }else{
            entryActivityTime = System.currentTimeMillis();
            CloudConfig.putLong("app_globel_config_file","entry_activity_time",entryActivityTime);
            CloudConfig.putInt("app_globel_config_file","entry_activity_count",1);
        }
    }
    public static int getEntryActivityCountToday(){
        long entryActivityTime = CloudConfig.getLong("app_globel_config_file","entry_activity_time",(long)0);
        if(DateUtils.isToday(entryActivityTime)){
            return CloudConfig.getInt("app_globel_config_file","entry_activity_count",0);
        }else{
            return 0;
        }
    }
}
