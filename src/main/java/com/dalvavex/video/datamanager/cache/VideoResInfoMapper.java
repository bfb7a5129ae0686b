/*
 * Converts a VideoResInfo to and from one database row. Fixed properties map to named columns,
 * while everything else travels in the info's extras map, which mapToJson serializes into the
 * "ref" column as a JSON array of {"k","v"} objects and jsonToMap restores. fromCursor reads the
 * columns first, then lets values from the restored extras fill in or override fields, so extras
 * win over columns for channel id, play count and comment count. buildContentValues writes the
 * current field values into that same extras map before serializing it, so building values also
 * changes the object passed in.
 */
package com.dalvavex.video.datamanager.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalvavex.utils.NumberParser;
import com.dalvavex.utils.SqlDatabaseUtils;
import com.dalvavex.video.datamanager.DislikeReasonArray;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务对象映射类，VideoResInfo 对象和 ContentValues
 * 对象（用于数据库操作）之间的转化.
 */
public class VideoResInfoMapper {

    /**
     * 从游标中获取数据.
     *
     * @param cursor 数据源游标.
     * @return 返回解析出来的 VideoResInfo 业务对象.
     */
    public static VideoResInfo fromCursor(Cursor cursor) {
        // Reading happens in two phases: direct columns first, then keys from the "ref" JSON. Each
        // extras lookup copes with an absent key or a wrong type by keeping the current value or
        // falling back to a fixed default.
        VideoResInfo retInfo = new VideoResInfo();
        // 基本属性
        retInfo.videoId = SqlDatabaseUtils.getStringColumn(cursor, "video_id");
        retInfo.title = SqlDatabaseUtils.getStringColumn(cursor, "video_title");
        retInfo.shortTitle = SqlDatabaseUtils.getStringColumn(cursor, "video_desc");
        retInfo.coverUrl = SqlDatabaseUtils.getStringColumn(cursor, "video_iv_cover");
        retInfo.commentCount = SqlDatabaseUtils.getIntColumn(cursor, "text_comment");
        // A negative column value is clamped to 0 here and for playType below, so this method
        // never returns a negative sourceType or playType.
        retInfo.sourceType = SqlDatabaseUtils.getIntColumn(cursor, "text_zan");
        if (retInfo.sourceType < 0) {
            retInfo.sourceType = 0;
        }
        retInfo.playType = SqlDatabaseUtils.getIntColumn(cursor, "text_cai");
        if (retInfo.playType < 0) {
            retInfo.playType = 0;
        }
        retInfo.playUrl = SqlDatabaseUtils.getStringColumn(cursor, "detail_url");
        retInfo.shareUrl = SqlDatabaseUtils.getStringColumn(cursor, "share_url");
        // author is dereferenced without a check, so VideoResInfo must supply a non-null author;
        // the same precondition holds for resourceWifi, resource4g, cnts and extras below.
        retInfo.author.avatarUrl = SqlDatabaseUtils.getStringColumn(cursor,
                "user_avatar");
        retInfo.author.authorName = SqlDatabaseUtils.getStringColumn(cursor, "user_name");
        retInfo.author.channelId = SqlDatabaseUtils.getStringColumn(cursor, "user_id");
        retInfo.duration = SqlDatabaseUtils.getStringColumn(cursor,
                "video_duration");
        retInfo.downloadUrl = SqlDatabaseUtils.getStringColumn(cursor,
                "video_request_url");
        // 附加项
        final String strCnt = SqlDatabaseUtils.getStringColumn(cursor,
                "video_watch_count");
        // A null or non-numeric count string throws NumberFormatException, which is swallowed so
        // playCount keeps its prior value; the "playCnt" extra below may still replace it.
        try {
            retInfo.playCount = Long.valueOf(strCnt);
        } catch (NumberFormatException e) {
        }
        // 获取没有对应表字段的信息
        final String refData = SqlDatabaseUtils.getStringColumn(cursor, "ref");
        // jsonToMap only adds entries to the existing extras map; when "ref" is empty or null this
        // is skipped, and the extras lookups below then find only entries the map already held.
        if (!TextUtils.isEmpty(refData)) {
            VideoResInfoMapper.jsonToMap(refData, retInfo.extras);
        }
        // 解析必要字段
        Object extrasValue = retInfo.extras.get("mediaInfo_mId");
        if (extrasValue != null) {
            // Overrides the "user_id" column value read above; buildContentValues stores channelId
            // under this key as well.
            retInfo.author.channelId = (String) extrasValue;
        }
        extrasValue = retInfo.extras.get("playCnt");
        if (extrasValue != null) {
            try {
                // A value that is not a String fails the cast, and a parse failure is ignored;
                // either way the column-derived count is kept.
                retInfo.playCount = NumberParser.parseLong((String) extrasValue);
            } catch (Exception e) {
            }
        }
        // 缺失或无法解析时使用默认宽高比
        extrasValue = retInfo.extras.get("thumbRatio");
        // A missing, non-String or unparsable ratio all end in the same default constant, so
        // widthHeightRatio is always set after this block; the wifi and 4g ratios below follow the
        // same rule. Example: "1.5" gives 1.5, and "abc" gives the default.
        if (extrasValue != null) {
            try {
                retInfo.widthHeightRatio = Double.parseDouble((String) extrasValue);
            } catch (Exception e) {
                retInfo.widthHeightRatio = 1.7799999713897705;
            }
        } else {
            retInfo.widthHeightRatio = 1.7799999713897705;
        }
        // wifi 分辨率下的资源信息
        extrasValue = retInfo.extras.get("video_size");
        if (extrasValue != null) {
            try {
                // Failures for size, expire and createTime are swallowed, so the resource keeps
                // whatever value it already had.
                retInfo.resourceWifi.size = NumberParser.parseLong((String) extrasValue);
            } catch (Exception e) {
            }
        }
        extrasValue = retInfo.extras.get("video_width");
        if (extrasValue != null) {
            // Width and height stay strings; they are cast directly and never parsed as numbers.
            retInfo.resourceWifi.width = (String) extrasValue;
        }
        extrasValue = retInfo.extras.get("video_height");
        if (extrasValue != null) {
            retInfo.resourceWifi.height = (String) extrasValue;
        }
        extrasValue = retInfo.extras.get("widthHeightRatio");
        if (extrasValue != null) {
            try {
                retInfo.resourceWifi.widthHeightRatio = Double.parseDouble((String) extrasValue);
            } catch (Exception e) {
                retInfo.resourceWifi.widthHeightRatio = 1.7799999713897705;
            }
        } else {
            retInfo.resourceWifi.widthHeightRatio = 1.7799999713897705;
        }
        extrasValue = retInfo.extras.get("expire");
        if (extrasValue != null) {
            try {
                retInfo.resourceWifi.expire = NumberParser.parseLong((String) extrasValue);
            } catch (Exception e) {
            }
        }
        extrasValue = retInfo.extras.get("cdnUrl");
        if (extrasValue != null) {
            retInfo.resourceWifi.cdnUrl = (String) extrasValue;
        }
        extrasValue = retInfo.extras.get("cdnUrlHash");
        if (extrasValue != null) {
            retInfo.resourceWifi.cdnUrlHash = (String) extrasValue;
        }
        extrasValue = retInfo.extras.get("createTime");
        if (extrasValue != null) {
            try {
                retInfo.resourceWifi.createTime = NumberParser.parseLong((String) extrasValue);
            } catch (Exception e) {
            }
        }
        // 处理移动网络资源
        extrasValue = retInfo.extras.get("video_size_4g");
        // The 4g resource reads the same fields as the wifi one, using the "_4g" suffixed keys
        // that buildContentValues writes.
        if (extrasValue != null) {
            try {
                retInfo.resource4g.size = NumberParser.parseLong((String) extrasValue);
            } catch (Exception e) {
            }
        }
        extrasValue = retInfo.extras.get("video_width_4g");
        if (extrasValue != null) {
            retInfo.resource4g.width = (String) extrasValue;
        }
        extrasValue = retInfo.extras.get("video_height_4g");
        if (extrasValue != null) {
            retInfo.resource4g.height = (String) extrasValue;
        }
        extrasValue = retInfo.extras.get("widthHeightRatio_4g");
        if (extrasValue != null) {
            try {
                retInfo.resource4g.widthHeightRatio = Double.parseDouble((String) extrasValue);
            } catch (Exception e) {
                retInfo.resource4g.widthHeightRatio = 1.7799999713897705;
            }
        } else {
            retInfo.resource4g.widthHeightRatio = 1.7799999713897705;
        }
        extrasValue = retInfo.extras.get("expire_4g");
        if (extrasValue != null) {
            try {
                retInfo.resource4g.expire = NumberParser.parseLong((String) extrasValue);
            } catch (Exception e) {
            }
        }
        extrasValue = retInfo.extras.get("cdnUrl_4g");
        if (extrasValue != null) {
            retInfo.resource4g.cdnUrl = (String) extrasValue;
        }
        extrasValue = retInfo.extras.get("cdnUrlHash_4g");
        if (extrasValue != null) {
            retInfo.resource4g.cdnUrlHash = (String) extrasValue;
        }
        extrasValue = retInfo.extras.get("createTime_4g");
        if (extrasValue != null) {
            try {
                retInfo.resource4g.createTime = NumberParser.parseLong((String) extrasValue);
            } catch (Exception e) {
            }
        }
        extrasValue = retInfo.extras.get("wapurl");
        if (extrasValue != null) {
            retInfo.wapUrl = (String) extrasValue;
        }
        extrasValue = retInfo.extras.get("insertTime");
        if (extrasValue != null) {
            try {
                // buildContentValues writes insertTime as whole seconds at build time, so favTime
                // holds the seconds value from the last time this row's values were built.
                retInfo.favTime = NumberParser.parseLong((String) extrasValue);
            } catch (Exception e) {
            }
        }
        extrasValue = retInfo.extras.get("tabId");
        if (extrasValue != null) {
            try {
                // This cast and the later Integer casts succeed only when the restored JSON value
                // is an Integer. Any other type, such as a String, lands in the catch and sets the
                // fallback: -1 for playPosition, offset and status, and 0 for the counts.
                retInfo.playPosition = (Integer) extrasValue;
            } catch (Exception e) {
                retInfo.playPosition = -1;
            }
        }
        extrasValue = retInfo.extras.get("tabPos");
        if (extrasValue != null) {
            try {
                retInfo.offset = (Integer) extrasValue;
            } catch (Exception e) {
                retInfo.offset = -1;
            }
        }
        extrasValue = retInfo.extras.get("postfix");
        if (extrasValue != null) {
            try {
                // A failed String cast falls back to an empty string; backupCoverUrl and
                // auditRemark do the same, and tagType falls back to "0".
                retInfo.postfix = (String) extrasValue;
            } catch (Exception e) {
                retInfo.postfix = "";
            }
        }
        extrasValue = retInfo.extras.get("favor_count");
        if (extrasValue != null) {
            try {
                retInfo.cnts.favorCount = (Integer) extrasValue;
            } catch (Exception e) {
                retInfo.cnts.favorCount = 0;
            }
        }
        extrasValue = retInfo.extras.get("comment_count");
        if (extrasValue != null) {
            try {
                // Overrides the "text_comment" column read earlier; a bad type resets commentCount
                // to 0 instead of keeping the column value.
                retInfo.commentCount = (Integer) extrasValue;
            } catch (Exception e) {
                retInfo.commentCount = 0;
            }
        }
        extrasValue = retInfo.extras.get("thumbUrlBak");
        if (extrasValue != null) {
            try {
                retInfo.backupCoverUrl = (String) extrasValue;
            } catch (Exception e) {
                retInfo.backupCoverUrl = "";
            }
        }
        extrasValue = retInfo.extras.get("showTime");
        if (extrasValue != null) {
            try {
                // showTime and videoTime reset to 0 on failure, whereas size and expire keep their
                // prior value.
                retInfo.showTime = NumberParser.parseLong((String) extrasValue);
            } catch (Exception e) {
                retInfo.showTime = 0;
            }
        }
        extrasValue = retInfo.extras.get("vTime");
        if (extrasValue != null) {
            try {
                retInfo.videoTime = NumberParser.parseLong((String) extrasValue);
            } catch (Exception e) {
                retInfo.videoTime = 0;
            }
        }
        extrasValue = retInfo.extras.get("tagType");
        if (extrasValue != null) {
            try {
                retInfo.tagType = (String) extrasValue;
            } catch (Exception e) {
                retInfo.tagType = "0";
            }
        }
        extrasValue = retInfo.extras.get("status");
        if (extrasValue != null) {
            try {
                retInfo.status = (Integer) extrasValue;
            } catch (Exception e) {
                retInfo.status = -1;
            }
        }
        extrasValue = retInfo.extras.get("auditRemark");
        if (extrasValue != null) {
            try {
                retInfo.auditRemark = (String) extrasValue;
            } catch (Exception e) {
                retInfo.auditRemark = "";
            }
        }
        extrasValue = retInfo.extras.get("dislike_reasons");
        if (extrasValue != null) {
            // The stored value is expected to be the text of a JSON array. A cast or parse failure
            // skips parseReasons, but dislikeReasons is still non-null afterwards.
            if (retInfo.dislikeReasons == null) {
                retInfo.dislikeReasons = new DislikeReasonArray();
            }
            try {
                JSONArray arr = new JSONArray((String) extrasValue);
                retInfo.dislikeReasons.parseReasons(arr);
            } catch (Exception e) {
            }
        } else {
            // When the key is absent, a fresh array replaces any existing one, so dislikeReasons
            // is never null on return.
            retInfo.dislikeReasons = new DislikeReasonArray();
        }
        extrasValue = retInfo.extras.get("is_verify");
        if (null != extrasValue) {
            try {
                // A non-Integer value leaves verified unchanged.
                retInfo.author.verified = (Integer) extrasValue;
            } catch (Exception e) {
            }
        }

        // Every object this method produces is flagged live, regardless of what the row contains.
        retInfo.isLive = true;

        return retInfo;
    }

    /**
     * 获取 VideoResInfo 原始对象中的附加信息，如果没有，则使用默认设置.
     *
     * @param info         数据源，包含附加信息.
     * @param key          信息的记录键值.
     * @param defaultValue 默认值.
     * @param <T>          值的类型.
     * @return 返回附加信息中的值，如果有，则是附加信息中的，否则是默认配置的值.
     */
    private static <T> T getRefOrDefault(VideoResInfo info, String key, T defaultValue) {
        // Returns the raw extras value through an unchecked cast. A wrong type is not detected
        // here; it surfaces as a ClassCastException where the caller uses the result as T. A
        // stored null and a missing key both yield defaultValue.
        final Object refData = info.extras.get(key);
        if (refData != null) {
            @SuppressWarnings("unchecked")
            T value = (T) refData;
            return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * 将业务对象，转化为可用于数据库操作的数据封装对象.
     *
     * @param info 数据源.
     * @return 返回转化后的对象.
     */
    public static ContentValues toContentValues(VideoResInfo info) {
        // Delegates to buildContentValues, so the same writes into info.extras happen here.
        ContentValues insertData = buildContentValues(info);
        return insertData;
    }

    /**
     * 构造可用于数据库操作的对象.
     *
     * @param service 数据源.
     * @return 返回数据库操作对象.
     */
    public static ContentValues buildContentValues(VideoResInfo service) {
        // Columns receive field values directly, and everything else is first written into
        // service.extras. That map is then serialized whole into "ref", so any earlier extras
        // entries not overwritten here are persisted too.
        ContentValues insertData = new ContentValues();
        // 基本字段
        insertData.put("video_id", service.videoId);
        insertData.put("video_title", service.title);
        insertData.put("video_desc", service.shortTitle);
        insertData.put("video_iv_cover", service.coverUrl);
        insertData.put("text_comment", service.commentCount);
        // sourceType goes to "text_zan" and playType to "text_cai", the same columns fromCursor
        // reads them from, so both values round-trip.
        insertData.put("text_zan",
                service.sourceType);
        insertData.put("text_cai", service.playType);
        insertData.put("detail_url", service.playUrl);
        insertData.put("share_url", service.shareUrl);
        // 作者字段
        insertData.put("user_avatar", service.author.avatarUrl);
        insertData.put("user_name", service.author.authorName);
        insertData.put("user_id", service.author.channelId);
        // 附加的视频数据
        insertData.put("video_duration", service.duration);
        insertData.put("video_request_url",
                service.downloadUrl);
        // Stored as a decimal string that fromCursor parses back with Long.valueOf; for example,
        // playCount 1234 becomes "1234".
        insertData.put("video_watch_count",
                String.valueOf(service.playCount));
        // putIfNotEmpty skips only null values, and String.valueOf on a primitive never returns
        // null. Numeric fields such as playCount and the sizes are therefore always written, even
        // when zero. String fields like channelId are skipped only when null; an empty string is
        // still stored.
        putIfNotEmpty(service.extras, "mediaInfo_mId", service.author.channelId);
        putIfNotEmpty(service.extras, "playCnt", String.valueOf(service.playCount));
        putIfNotEmpty(service.extras, "thumbRatio",
                String.valueOf(service.widthHeightRatio));
        // wifi 资源部分
        putIfNotEmpty(service.extras, "video_size", String.valueOf(service.resourceWifi.size));
        // A null width or height leaves any existing extras entry under that key unchanged.
        putIfNotEmpty(service.extras, "video_width", service.resourceWifi.width);
        putIfNotEmpty(service.extras, "video_height", service.resourceWifi.height);
        putIfNotEmpty(service.extras, "widthHeightRatio",
                String.valueOf(service.resourceWifi.widthHeightRatio));
        putIfNotEmpty(service.extras, "expire",
                String.valueOf(service.resourceWifi.expire));
        putIfNotEmpty(service.extras, "cdnUrl", service.resourceWifi.cdnUrl);
        putIfNotEmpty(service.extras, "cdnUrlHash",
                service.resourceWifi.cdnUrlHash);
        putIfNotEmpty(service.extras, "createTime",
                String.valueOf(service.resourceWifi.createTime));
        // 4g 资源部分
        putIfNotEmpty(service.extras, "video_size_4g", String.valueOf(service.resource4g.size));
        putIfNotEmpty(service.extras, "video_width_4g", service.resource4g.width);
        putIfNotEmpty(service.extras, "video_height_4g", service.resource4g.height);
        putIfNotEmpty(service.extras, "widthHeightRatio_4g",
                String.valueOf(service.resource4g.widthHeightRatio));
        putIfNotEmpty(service.extras, "expire_4g",
                String.valueOf(service.resource4g.expire));
        putIfNotEmpty(service.extras, "cdnUrl_4g", service.resource4g.cdnUrl);
        putIfNotEmpty(service.extras, "cdnUrlHash_4g",
                service.resource4g.cdnUrlHash);
        putIfNotEmpty(service.extras, "createTime_4g",
                String.valueOf(service.resource4g.createTime));

        putIfNotEmpty(service.extras, "wapurl", service.wapUrl);
        // 写入时间，单位为秒
        putIfNotEmpty(service.extras, "insertTime",
                String.valueOf(System.currentTimeMillis() / 1000));
        // Int fields are autoboxed to Integer here, which matches the (Integer) casts fromCursor
        // applies to tabId, tabPos, favor_count, comment_count and status.
        putIfNotEmpty(service.extras, "tabId",
                service.playPosition);
        putIfNotEmpty(service.extras, "tabPos",
                service.offset);
        putIfNotEmpty(service.extras, "postfix",
                service.postfix);
        putIfNotEmpty(service.extras, "favor_count",
                service.cnts.favorCount);
        putIfNotEmpty(service.extras, "comment_count",
                service.commentCount);

        putIfNotEmpty(service.extras, "thumbUrlBak", service.backupCoverUrl);

        putIfNotEmpty(service.extras, "showTime", String.valueOf(service.showTime));

        putIfNotEmpty(service.extras, "vTime", String.valueOf(service.videoTime));

        putIfNotEmpty(service.extras, "tagType", service.tagType);

        putIfNotEmpty(service.extras, "status", service.status);
        putIfNotEmpty(service.extras, "auditRemark", service.auditRemark);
        // The DislikeReasonArray object itself goes into the map, and JSONObject.put decides its
        // JSON form when mapToJson serializes the map.
        putIfNotEmpty(service.extras, "dislike_reasons", service.dislikeReasons);
        putIfNotEmpty(service.extras, "is_verify", service.author.verified);
        
        // 其他没有对应字段的信息
        insertData.put("ref", mapToJson(service.extras));

        return insertData;
    }

    private static void putIfNotEmpty(Map<String, Object> data, String key, Object value) {
        // Rejects only a null map, a null or empty key, or a null value. Empty string values are
        // stored, and an existing key is overwritten.
        if (data != null && !TextUtils.isEmpty(key) && value != null) {
            data.put(key, value);
        }
    }

    /**
     * 将附加数据信息，转化为 JSON 串，以供保存到数据库字段中，每个键值对保存为含 k、v 的 JSON 对象.
     *
     * @param data 信息源.
     * @return 返回转化后的 JSON 串对象.
     */
    public static  String mapToJson(Map<String, Object> data) {
        // data must be non-null. Each entry becomes one {"k": key, "v": value} object in the map's
        // iteration order; for example, tabId=3 yields [{"k":"tabId","v":3}].
        Set<Map.Entry<String, Object>> entries = data.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
        JSONArray jsonData = new JSONArray();
        while (iterator.hasNext()) {
            JSONObject tmpObj = new JSONObject();
            final Map.Entry<String, Object> et = iterator.next();
            try {
                tmpObj.put("k", et.getKey());
                // If JSONObject.put rejects a value, the stack trace is printed and that entry is
                // dropped, while the remaining entries are still written.
                tmpObj.put("v", et.getValue());
                jsonData.put(tmpObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonData.toString();
    }

    /**
     * 将对应的 JSON 串对象，转化为附加数据.
     *
     * @param json 输入的 JSON 串.
     * @param res  转化后的附加数据，需要先构造，本操作只向这里面填充内容.
     */
    public static  void jsonToMap(String json, Map<String, Object> res) {
        JSONArray jsonData = null;
        try {
            // If the string is not a valid JSON array, the constructor throws before the loop, so
            // res receives nothing; the error is only printed.
            jsonData = new JSONArray(json);
            for (int i = 0; i < jsonData.length(); ++i) {
                Object obj = jsonData.opt(i);
                if (obj instanceof JSONObject) {
                    JSONObject tmpObj = (JSONObject) obj;
                    // optString returns an empty string for a missing "k", and opt returns null
                    // for a missing "v", so such items are skipped, as are non-object elements.
                    // When a key repeats, the last value wins.
                    String key = tmpObj.optString("k");
                    Object value = tmpObj.opt("v");
                    if (!TextUtils.isEmpty(key) && value != null) {
                        // Values keep whatever types org.json produced while parsing, and the
                        // casts in fromCursor depend on those types.
                        res.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
