/*
 * Decodes comment-list JSON into Comment objects and computes the signatures the comment endpoints
 * send. parseComments reads the paging counts and each comment from the "data" object, adjusting
 * like counts through CommentActions.resolveLikeTime when a video URL has been set. The static
 * pageKey, sign and postSign fields are shared across the process. hashPageKey overwrites pageKey,
 * and initSign and initPostSign call it first, so a loader that reads pageKey or sign right after
 * initSign gets the values for that URL. Comment and its nested UserInfo are Parcelable, writing
 * and reading their fields in one matching order.
 */
package com.dalvavex.video.videodetails.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalvavex.utils.DateTimeUtils;
import com.dalvavex.utils.DigestUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.videodetails.CommentActions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsDecodeBean {

    private static final String TAG = "CommentsDecodeBean";

    /**
     * These hold the last values computed by hashPageKey, initSign and initPostSign. They are
     * static and overwritten on every call, so each read belongs right after the call that set it.
     */
    public static String pageKey = "";
    public static String sign = "";
    public static String postSign = "";

    /**
     * Prefix for like-count lookup keys; while it is unset or empty, parsed like counts stay
     * exactly as the server sent them.
     */
    private String url;

    /**
     * Copied from the "data" object by the latest parse; optInt leaves 0 when a key is missing.
     */
    public int next;
    public int pages;
    public int total;

    /**
     * Each call to parseComments appends to this list, and nothing here clears it.
     */
    public List<Comment> comments;

    public CommentsDecodeBean() {
        comments = new ArrayList<Comment>();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the raw "comments" array, or null when the input, its "data" object or the array is
     * missing. Entries whose parse fails are logged when logging is on and then skipped, so the
     * returned array can hold more entries than were added to comments.
     */
    public JSONArray parseComments(JSONObject jsonResult) {
        if (null == jsonResult)
            return null;
        JSONObject jsonData = jsonResult.optJSONObject("data");
        if (null != jsonData) {
            next = jsonData.optInt("next");
            pages = jsonData.optInt("pages");
            total = jsonData.optInt("total");

            JSONArray jsonArray = jsonData.optJSONArray("comments");

            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    Comment comment = new Comment();
                    if (comment.parse(jsonObject)) {
                        if (!TextUtils.isEmpty(url)) {
                            // The key is url joined directly to the comment id, the same key that
                            // CommentActions.likeComment records.
                            comment.likes = CommentActions.resolveLikeTime(url + comment.id, comment.likes);
                        }
                        comments.add(comment);
                    } else {
                        if (Logger2.isEnabled())
                            Logger2.log(TAG, String.valueOf(jsonObject));
                    }
                }
                return jsonArray;
            }
        }
        return null;
    }

    /**
     * Also refreshes pageKey as a side effect. The hashed text is uid, clientId, content and the
     * current date in yyyy-MM-dd form, joined by underscores and followed by a salt, so the result
     * changes with each calendar day.
     */
    public static void initPostSign(String url, String uid, String clientId, String content) {
        hashPageKey(url);
        postSign = DigestUtil.hash(
                new StringBuilder(uid)
                        .append("_")
                        .append(clientId)
                        .append("_")
                        .append(content)
                        .append("_")
                        .append(DateTimeUtils.formatTimestamp("" + System.currentTimeMillis(), "yyyy-MM-dd"))
                        .append("_POST_SIGN_SALT_PLACEHOLDER")
                        .toString())
                .toLowerCase();
    }

    public static void initSign(String url, String uid, String clientId, String content) {
        // hashPageKey also assigns the static pageKey; this local shadows it but holds the same
        // value.
        String pageKey = hashPageKey(url);
        // sign: digest of the '_'-joined fields and salt, with 8 characters cut from each end
        String beforeSign = new StringBuilder(url)
                .append("_")
                .append(pageKey)
                .append("_")
                .append(uid)
                .append("_")
                .append(clientId)
                .append("_")
                .append(content)
                .append("_")
                .append("SIGN_SALT_PLACEHOLDER")
                .append("_")
                .toString();
        sign = DigestUtil.hash(beforeSign).toLowerCase();
        // For a 32-character digest, the 16 characters at positions 8 through 23 remain.
        sign = sign.substring(8, sign.length() - 8);
    }


    /**
     * A null digest becomes an empty string rather than null, and the static field and the return
     * value always match.
     */
    public static String hashPageKey(String url) {
        String pKey = DigestUtil.hash(url);
        if (null == pKey)
            pageKey = "";
        else
            pageKey = pKey.toLowerCase();
        return pageKey;
    }

    /**
     * Represents one comment with its author, an optional reply target and nested replies. parse
     * fills it from JSON, and the Parcel constructor rebuilds it from what writeToParcel wrote.
     */
    public static class Comment extends DataItem implements Parcelable {

        public String id;
        public String uid;
        public String message;
        public String likes;
        public String postDate;
        public UserInfo userInfo;
        public UserInfo replyTo;
        public List<Comment> subComments = new ArrayList<>();
        public int subNum;
        /**
         * parse never sets this flag; it only travels through the Parcel, so a freshly parsed
         * comment starts with false.
         */
        public boolean isLiked;

        public Comment() { }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one side
         * without the other garbles every field that follows.
         */
        protected Comment(Parcel in) {
            id = in.readString();
            uid = in.readString();
            message = in.readString();
            likes = in.readString();
            postDate = in.readString();
            isLiked = in.readByte() != 0;
            subNum = in.readInt();
            userInfo = in.readParcelable(UserInfo.class.getClassLoader());
            replyTo = in.readParcelable(UserInfo.class.getClassLoader());
            // readTypedList fills the list already created by the field initializer.
            in.readTypedList(subComments, CREATOR);
        }

        /**
         * Returns false for null input, or when parse2 rejects a user object. User JSON that
         * cannot be parsed is printed and ignored, leaving a blank UserInfo.
         */
        @Override
        public boolean parse(JSONObject obj) {
            if (obj == null) {
                return false;
            }
            id = obj.optString("id");
            uid = obj.optString("uid");
            message = obj.optString("message");
            likes = obj.optString("likes");
            postDate = obj.optString("pdate");

            // Once parse returns true, userInfo and replyTo are both non-null even when the JSON
            // omits them.
            userInfo = new UserInfo();
            String userData = obj.optString("user_info");
            if (!TextUtils.isEmpty(userData)) {
                try {
                    if (!userInfo.parse2(new JSONObject(userData))) {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            replyTo = new UserInfo();
            userData = obj.optString("reply_to");
            // reply_to may arrive as an empty JSON array "[]" when there is no target; that value
            // is skipped here instead of being given to the JSONObject constructor.
            if (!TextUtils.isEmpty(userData) && !userData.equals("[]")) {
                try {
                    if (!replyTo.parse2(new JSONObject(userData))) {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // ext is a JSON object carried as a string. Only its sub_num count is read, and subNum
            // stays 0 when ext is absent or malformed.
            String ext = obj.optString("ext");
            if (!TextUtils.isEmpty(ext)) {
                try {
                    subNum = new JSONObject(ext).optInt("sub_num");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Each sub-comment is parsed recursively. One that fails is dropped without logging,
            // whereas parseComments logs top-level failures.
            JSONArray subArray = obj.optJSONArray("sub_comment");
            if (subArray != null) {
                for (int i = 0; i < subArray.length(); i++) {
                    JSONObject subItem = subArray.optJSONObject(i);
                    Comment comment = new Comment();
                    if (comment.parse(subItem)) {
                        subComments.add(comment);
                    }
                }
            }
            return true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(uid);
            dest.writeString(message);
            dest.writeString(likes);
            dest.writeString(postDate);
            // The boolean is written as a single byte, 1 for true and 0 for false.
            dest.writeByte((byte) (isLiked ? 1 : 0));
            dest.writeInt(subNum);
            dest.writeParcelable(userInfo, flags);
            dest.writeParcelable(replyTo, flags);
            dest.writeTypedList(subComments);
        }

        public static final Creator<Comment> CREATOR = new Creator<Comment>() {
            @Override
            public Comment createFromParcel(Parcel in) {
                return new Comment(in);
            }

            @Override
            public Comment[] newArray(int size) {
                return new Comment[size];
            }
        };

        /**
         * Holds an author or reply target; parse2 copies user_name, nick_name and img_url, and
         * optString turns missing keys into empty strings.
         */
        public static class UserInfo implements Parcelable {

            public String userName;
            public String nickName;
            public String avatarUrl;

            public UserInfo() { }

            protected UserInfo(Parcel in) {
                userName = in.readString();
                nickName = in.readString();
                avatarUrl = in.readString();
            }

            /**
             * Returns false only for null input.
             */
            public boolean parse2(JSONObject obj) {
                if (obj == null) {
                    return false;
                }
                userName = obj.optString("user_name");
                nickName = obj.optString("nick_name");
                avatarUrl = obj.optString("img_url");
                return true;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(userName);
                dest.writeString(nickName);
                dest.writeString(avatarUrl);
            }

            public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
                @Override
                public UserInfo createFromParcel(Parcel in) {
                    return new UserInfo(in);
                }

                @Override
                public UserInfo[] newArray(int size) {
                    return new UserInfo[size];
                }
            };
        }
    }
}
