/*
 * Sends comment posts and comment likes to the comment service, and keeps an in-memory record of
 * like counts raised by this client. postComment builds its URL through CommentPostLoader and
 * appends the optional parent and reply-to ids. It then queues a JsonRequest that carries the
 * message, version, channel and title. likeComment builds its URL through CommentLikeLoader; a
 * successful like stores the shown count plus one under the video URL joined to the comment id.
 * resolveLikeTime is called while comment lists are parsed and returns the larger of that stored
 * value and the server's count, so a lagging server total does not hide a fresh like.
 */
package com.dalvavex.video.videodetails;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.common.PackageUtil;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.NumberParser;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.request.JsonRequest;
import com.dalvavex.video.videodetails.loader.CommentLikeLoader;
import com.dalvavex.video.videodetails.loader.CommentPostLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentActions {

    public interface PostedCallback {
        void onPosted(JSONObject json);
    }

    /**
     * Keyed by the video URL concatenated directly with the comment id, with no separator; each
     * value is a like count as a decimal string. The map is static, so every caller shares it for
     * the life of the process.
     */
    private static final Map<String, String> likeTimes = new HashMap<String, String>();

    /**
     * 发布评论
     * @param url 视频链接
     * @param pid 评论链接父评论的id
     * @param replyToUid 评论回复到的用户的uid
     * @param content 评论内容
     * @param callback 回调
     * @param title 视频标题
     */
    public static void postComment(String url, String pid, String replyToUid, String content, final PostedCallback callback, String title) {
        // An empty video URL ends the call at once, and the callback is never invoked.
        if (TextUtils.isEmpty(url))
            return;
        String requestUrl = null;

        try {
            // Building the loader also recomputes the static sign and page key in
            // CommentsDecodeBean from url and content. The optional ids are then appended as raw
            // query text, so pid "42" adds "&pid=42".
            requestUrl = new CommentPostLoader(url, content).getFullUrl();
            if (!TextUtils.isEmpty(pid))
                requestUrl += "&pid=" + pid;
            if (!TextUtils.isEmpty(replyToUid))
                requestUrl += "&reply_to=" + replyToUid;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A successful result reaches the callback only when it is non-null, and a network error
        // reports null, so callers treat null as failure.
        JsonRequest request = new JsonRequest(1, requestUrl, content, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (null != result)
                    callback.onPosted(result);
            }

            @Override
            public void onError(HttpError e) {
                callback.onPosted(null);
            }
        });
        request.addParam("message", content);
        request.addParam("from", "1");

        Context appContext = AppContextHolder.getContext();
        // The version parameter is the numeric version code of the app's package, sent as a
        // string.
        String verName = String.valueOf(PackageUtil.getVersionCode(appContext, appContext.getPackageName()));
        String channel = DeviceInfo.getChannel(appContext);

        request.addParam("version", verName);
        request.addParam("channel", channel);
        request.addParam("title", title);

        HttpClient.addRequest(request);
    }

    /**
     * 评论点赞
     * @param context 上下文
     * @param url 视频链接
     * @param commentId 评论id
     * @param likeTime 点赞数
     * @param successRunnable 点赞成功回调
     */
    public static void likeComment(final Context context, final String url, final String commentId, final String likeTime, final Runnable successRunnable) {
        String requestUrl = null;

        try {
            // The third argument, "1", is sent as the is_index parameter.
            requestUrl = new CommentLikeLoader(url, commentId, "1").getFullUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonRequest request = new JsonRequest(requestUrl, context, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The server reports failure with a non-zero errno. Its message, when present, is
                // shown as a short toast, and no count is recorded.
                if (result.optInt("errno") != 0) {
                    String message = result.optString("message");
                    if (!TextUtils.isEmpty(message))
                        ToastUtil.showShort(context, message);
                } else {
                    // Records under the same url+commentId key that
                    // CommentsDecodeBean.parseComments later looks up, then runs the success
                    // action if one was given.
                    recordLikeTime(url + commentId, likeTime);
                    if (null != successRunnable)
                        successRunnable.run();
                }
            }

            @Override
            public void onError(HttpError e) {

            }
        });
        HttpClient.addRequest(request);
    }

    /**
     * 在内存中保存最后一次评论点赞数量
     */
    private static void recordLikeTime(String url, String likeTime) {
        try {
            // Stores the displayed count plus one, so "12" becomes "13". If NumberParser throws,
            // nothing is stored.
            likeTimes.put(url, String.valueOf(NumberParser.parseLong(likeTime) + 1));
        } catch (Exception ignored) {
        }
    }

    /**
     * 优先获取内存中较大的评论点赞数
     * @return 评论点赞数量
     */
    public static String resolveLikeTime(String url, String likeTime) {
        // Only keys written by a successful like are consulted; any other comment passes the
        // server value through unchanged.
        if (likeTimes.containsKey(url)) {
            try {
                long from = NumberParser.parseLong(likeTime);
                long to = NumberParser.parseLong(likeTimes.get(url));

                // Once the server has caught up (stored 13, server 13 or 14), the entry is dropped
                // and the server value is used from then on. While the server lags (stored 13,
                // server 12), "13" is returned and the entry is kept.
                if (to <= from) {
                    likeTimes.remove(url);
                }

                return String.valueOf(Math.max(to, from));
            } catch (Exception ignored) {
            }
        }
        // Also reached when parsing throws, returning the server value as given.
        return likeTime;
    }

}
