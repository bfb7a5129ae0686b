/*
 * Static helpers that build intents for the app's screens and start them from the caller's
 * context. Those screens are the web view, video details, media publisher, search, subject, topic
 * and the two share screens. Most video-details overloads fill in defaults and funnel into a few
 * methods that share the same steps: they return on a null video, drop repeat taps through
 * shouldHandleClick, refuse an index of 200000 with a toast, and pack a bundle under fixed
 * "param_*" keys. Because lastClickTime is shared, an accepted tap on any details path blocks
 * every details path for one second. Paths that go through startActivitySafely set
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package com.dalvavex.video.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.player2.VideoViewParams;
import com.dalvavex.video.mediapublisher.MediaPublisherActivity;
import com.dalvavex.video.search.SearchActivity;
import com.dalvavex.video.share.activity.PlayerViewShareActivity;
import com.dalvavex.video.share.activity.PosterShareActivity;
import com.dalvavex.video.subject.SubjectActivity;
import com.dalvavex.video.topic.TopicActivity;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.webview.WebViewActivity;
import com.zensato.activityTrans.ActivityTransitionHelper;

public class VideoNavigator {
    /**
     * Wall-clock time in milliseconds of the last accepted tap, read and written only by
     * shouldHandleClick; it starts at 0, so the first tap passes.
     */
    private static long lastClickTime;

    public static void openReport(Context context, VideoResInfo videoResInfo) {
        // The postfix is joined with '&', so it lands as extra query text after whatever
        // buildReportUrl returns for the video id; a null or empty postfix leaves that URL
        // unchanged.
        StringBuilder builder = new StringBuilder(UrlUtils.buildReportUrl(videoResInfo.videoId));
        if (!TextUtils.isEmpty(videoResInfo.postfix)) {
            builder.append("&");
            builder.append(videoResInfo.postfix);
        }
        openWebView(context, builder.toString(), context.getResources().getString(R.string.share_report), "DC_report");
    }

    public static void openWebView(final Context context, final String url, String title, String pageId) {
        // Shows the toolbar by default, since hide_title is passed as false.
        openWebView(context, url, title, pageId, false);
    }

    public static void noop(Context c, String any) {
    }

    public static void openWebView(final Context context, final String url, String title, String pageId, boolean hideToolbar) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("page_id", pageId);
        intent.putExtra("hide_title", hideToolbar);
        // With SINGLE_TOP, a WebViewActivity already at the top of the task receives this intent
        // instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 详情页
     */
    public static void openVideoDetailsWithParams(Context context, VideoViewParams videoViewParams) {
        // A missing params object or video returns with no feedback, and because this check comes
        // before shouldHandleClick such calls do not use up the one-second window.
        if (videoViewParams == null || videoViewParams.videoResInfo == null) {
            return;
        }
        if (!shouldHandleClick()) {
            return;
        }
        // This check runs after shouldHandleClick, so a video refused with the offline-tips toast
        // still starts the one-second block.
        if (videoViewParams.videoResInfo.index == 200000) {
            ToastUtil.showLong(AppContextHolder.getContext(), R.string.text_error_offline_tips);
            return;
        }
        Bundle bundle = new Bundle();
        // Setting the class loader lets the bundle find VideoResInfo when the parcelable is read
        // back.
        bundle.setClassLoader(VideoResInfo.class.getClassLoader());
        bundle.putParcelable("param_video_info", videoViewParams.videoResInfo);
        bundle.putInt("param_video_pos", videoViewParams.position);
        // Keys are filled from params fields whose names differ from the keys. Here enabled
        // becomes the home-page flag and showProgress the scroll-to-comment flag; further down
        // imageUrl, fallbackUrl, highlighted and visible become from_pkg, app_id,
        // from_on_new_intent and auto-play.
        bundle.putBoolean("param_is_jump_from_home_page", videoViewParams.enabled);
        bundle.putBoolean("param_is_scrol_to_comment_clicked", videoViewParams.showProgress);
        bundle.putString("param_click_from", videoViewParams.tag);
        bundle.putDouble("param_ui_aspectratio", videoViewParams.videoResInfo.widthHeightRatio);

        // param_from_pkg is written only when imageUrl is non-empty, so the receiver finds it
        // absent rather than empty.
        if (!TextUtils.isEmpty(videoViewParams.imageUrl)) {
            bundle.putString("param_from_pkg", videoViewParams.imageUrl);
        }
        bundle.putString("param_app_id", videoViewParams.fallbackUrl);
        bundle.putBoolean("param_from_on_new_intent", videoViewParams.highlighted);
        // 是否自动播放
        bundle.putBoolean("param_is_auto_play", videoViewParams.visible);
        Intent intent = new Intent();
        intent.setClass(context, VideoDetailsActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // An Activity context asks for a result under request code 4369, using a shared-element
        // transition from view keyed by the cover URL when a view is given; any other context gets
        // a plain start with no result.
        if (context instanceof Activity) {
              if (videoViewParams.view == null) {
                startActivityForResultSafely(context, intent, 4369);
            } else {
                ActivityTransitionHelper.startActivityForResult((Activity) context, intent, videoViewParams.view, videoViewParams.videoResInfo.coverUrl, 4369);
            }
        } else {
            // startActivitySafely swaps SINGLE_TOP for NEW_TASK on this path, because setFlags
            // replaces the existing flags rather than adding to them.
            startActivitySafely(context, intent);
        }
    }

    /**
     * Null intents are ignored; for a non-Activity context setFlags leaves FLAG_ACTIVITY_NEW_TASK
     * as the intent's only flag.
     */
    private static void startActivitySafely(Context context, Intent intent) {
        if (null == intent) {
            return;
        }

        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Activity contexts get startActivityForResult with the given request code; other contexts
     * fall back to a NEW_TASK start, so no result comes back to them.
     */
    private static void startActivityForResultSafely(Context ctx, Intent intent, int requestCode) {
        if (null == intent) {
            return;
        }

        if (!(ctx instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } else {
            ((Activity)ctx).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens details without scrolling to the comments.
     */
    public static void openVideoDetailsFromView(Context context, View anchorView, View sharedView, VideoResInfo videoResInfo, int position, String  clickFrom) {
        openVideoDetailsFromView(context, anchorView, sharedView, videoResInfo, position, clickFrom, false);
    }

    public static void openVideoDetailsFromView(Context context, View anchorView, View sharedView, VideoResInfo videoResInfo, String  clickFrom) {
        // Uses list position 0.
        openVideoDetailsFromView(context, anchorView, sharedView, videoResInfo, 0, clickFrom);
    }

    /**
     * Unlike openVideoDetailsWithParams, this always marks the jump as coming from the home page
     * and always uses the shared-element transition from sharedView.
     */
    public static void openVideoDetailsFromView(Context context, View anchorView, View sharedView, VideoResInfo videoResInfo, int position, String  clickFrom, boolean scrollToComment) {
        if (videoResInfo == null) {
            return;
        }
        // 当前是否允许继续操作
        if (!shouldHandleClick()) {
            return;
        }
        if (videoResInfo.index == 200000) {
            ToastUtil.showLong(AppContextHolder.getContext(), R.string.text_error_offline_tips);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("param_is_jump_from_home_page", true);
        bundle.putBoolean("param_is_scrol_to_comment_clicked", false);
        bundle.putInt("param_video_pos", position);
        bundle.putParcelable("param_video_info", videoResInfo);
        bundle.putDouble("param_ui_aspectratio", videoResInfo.widthHeightRatio);
        bundle.putString("param_click_from", clickFrom);

        // This replaces the false written a few lines above, so scrollToComment is the value the
        // details screen reads.
        bundle.putBoolean("param_is_scrol_to_comment_clicked", scrollToComment);

        Intent intent = new Intent();
        // anchorView must be non-null because its context, not the context argument, is used to
        // resolve the target class; context must be an Activity, since it is cast below with no
        // instanceof check.
        intent.setClass(anchorView.getContext(), VideoDetailsActivity.class);
        intent.putExtras(bundle);
        ActivityTransitionHelper.startActivityForResult((Activity) context, intent, sharedView, videoResInfo.coverUrl, 4369);
        return;
    }

    /**
     * 详情页
     */
    public static void openVideoDetails(Context context, VideoResInfo videoResInfo, String  clickFrom) {
        // Uses list position 0.
        openVideoDetails(context, videoResInfo, 0, clickFrom);
    }

    /**
     * 详情页
     */
    public static void openVideoDetailsForResult(Context context, VideoResInfo videoResInfo, String  clickFrom) {
        // Uses list position 0.
        openVideoDetailsForResult(context, videoResInfo, 0, clickFrom);
    }

    /**
     * 详情页
     */
    public static void openVideoDetails(Context context, VideoResInfo videoResInfo, int position, String  clickFrom) {
        // Passes flags 0 and scroll-to-comment false.
        openVideoDetails(context, videoResInfo, 0, false, position, clickFrom);
    }

    public static void openVideoDetailsForResult(Context context, VideoResInfo videoResInfo, int position, String  clickFrom) {
        // Same defaults as openVideoDetails, but an Activity caller gets a result back under
        // request code 4369.
        openVideoDetailsForResult(context, videoResInfo, 0, false, position, clickFrom);
    }



    public static void openVideoDetails(Context context, VideoResInfo videoResInfo, boolean scrollToComment, int position, String  clickFrom) {
        // Goes through openVideoDetailsForResult, so an Activity caller is started for a result
        // with request code 4369, even though this overload is named openVideoDetails.
        openVideoDetailsForResult(context, videoResInfo, 0, scrollToComment, position, clickFrom);
    }

    /**
     * 详情页
     */
    private static void openVideoDetails(Context context, VideoResInfo videoResInfo, int flags, boolean scrollToComment, int position, String  clickFrom) {
        // The empty fromPakage means param_from_pkg is left out of the bundle.
        openVideoDetails(context, videoResInfo, flags, scrollToComment, position, clickFrom,"");
    }

    /**
     * 详情页
     */
    private static void openVideoDetailsForResult(Context context, VideoResInfo videoResInfo, int flags, boolean scrollToComment, int position, String  clickFrom) {
        openVideoDetailsForResult(context, videoResInfo, flags, scrollToComment, position, clickFrom,"");
    }

    /**
     * 详情页
     */
    public static void openVideoDetails(Context context, VideoResInfo videoResInfo, int flags, boolean scrollToComment, int position, String  clickFrom, String fromPakage) {
        if (videoResInfo == null) {
            return;
        }
        if (!shouldHandleClick()) {
            return;
        }
        if (videoResInfo.index == 200000) {
            ToastUtil.showLong(AppContextHolder.getContext(), R.string.text_error_offline_tips);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.setClassLoader(VideoResInfo.class.getClassLoader());
        bundle.putParcelable("param_video_info", videoResInfo);
        bundle.putInt("param_video_pos", position);
        // These paths always report the jump as not coming from the home page.
        bundle.putBoolean("param_is_jump_from_home_page", false);
        bundle.putBoolean("param_is_scrol_to_comment_clicked", scrollToComment);
        bundle.putString("param_click_from", clickFrom);

        bundle.putDouble("param_ui_aspectratio", videoResInfo.widthHeightRatio);

        if (!TextUtils.isEmpty(fromPakage)) {
            bundle.putString("param_from_pkg", fromPakage);
        }
        Intent intent = new Intent();
        intent.setClass(context, VideoDetailsActivity.class);
        intent.putExtras(bundle);
        // Started with no request code and no added launch flags, whatever kind of context this
        // is.
        context.startActivity(intent);
    }

    /**
     * 详情页
     */
    public static void openVideoDetailsForResult(Context context, VideoResInfo videoResInfo, int flags, boolean scrollToComment, int position, String  clickFrom, String fromPakage) {
        if (videoResInfo == null) {
            return;
        }

        if (!shouldHandleClick()) {
            return;
        }

        if (videoResInfo.index == 200000) {
            ToastUtil.showLong(AppContextHolder.getContext(), R.string.text_error_offline_tips);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.setClassLoader(VideoResInfo.class.getClassLoader());
        bundle.putParcelable("param_video_info", videoResInfo);
        bundle.putInt("param_video_pos", position);
        bundle.putBoolean("param_is_jump_from_home_page", false);
        bundle.putBoolean("param_is_scrol_to_comment_clicked", scrollToComment);
        bundle.putString("param_click_from", clickFrom);
        bundle.putDouble("param_ui_aspectratio", videoResInfo.widthHeightRatio);
        if (!TextUtils.isEmpty(fromPakage)) {
            bundle.putString("param_from_pkg", fromPakage);
        }
        Intent intent = new Intent();
        intent.setClass(context, VideoDetailsActivity.class);
        intent.putExtras(bundle);
        // Only an Activity can receive a result; any other context gets a plain start with no
        // flags added.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 4369);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openMediaPublisher(Context context, String vid) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MediaPublisherActivity.class);
        // Contexts other than an Activity get FLAG_ACTIVITY_NEW_TASK; the video id is sent under
        // the key qid, the same key openSubject uses for its subject id.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("qid", vid);
        context.startActivity(intent);
    }

    public static void openSearch(Context context) {
        // No flags are added here, unlike the paths through startActivitySafely.
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    public static void openSubject(Context context, String subjectId) {
        Intent intent = new Intent(context, SubjectActivity.class);
        intent.putExtra("qid", subjectId);
        context.startActivity(intent);
    }

    // 1 秒内的重复点击不处理
    private static boolean shouldHandleClick() {
        // The check uses the absolute gap. For example, with lastClickTime 10000 a tap at 10800
        // gives 800 and is rejected without moving lastClickTime, while a tap at 11001 gives 1001
        // and is accepted and stored; rejected taps never extend the window.
        long curTime = System.currentTimeMillis();
        if (Math.abs(curTime - lastClickTime) > 1000) {
            lastClickTime = curTime;
            return true;
        }
        return false;
    }

    public static void openPosterShare(Context context, VideoResInfo videoResInfo, String refer, String label) {
        if (context == null || videoResInfo == null) {
            return;
        }
        // Any exception from building or starting the intent, such as no matching activity, is
        // logged and swallowed, so the caller keeps running.
        try {
            Intent intent = new Intent(context, PosterShareActivity.class);
            intent.putExtra("videoResInfo", videoResInfo);
            intent.putExtra("refer", refer);
            intent.putExtra("label", label);
            startActivitySafely(context, intent);
            // Passing 0 and 0 turns off the opening animation for the share screen.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            Logger2.error("VideoNavigator", "openPosterShare failed", e);
        }
    }

    public static void openPlayerShare(Context context, VideoResInfo videoResInfo, String refer, String ext, boolean isVideo, String filePath, boolean isShareFileLandscape) {
        try {
            // The null and empty-path checks sit inside the try; an empty filePath opens nothing.
            if (context == null || videoResInfo == null || TextUtils.isEmpty(filePath)) {
                return;
            }
            Intent intent = new Intent(context, PlayerViewShareActivity.class);
            intent.putExtra("videoResInfo", videoResInfo);
            intent.putExtra("refer", refer);
            intent.putExtra("ext", ext);
            intent.putExtra("filepath", filePath);
            intent.putExtra("isVideo", isVideo);
            intent.putExtra("isShareFileLandscape", isShareFileLandscape);
            startActivitySafely(context, intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            Logger2.error("VideoNavigator", "openPlayerShare failed", e);
        }
    }

    public static void openTopic(Context context, String topicId) {
        if (context == null) {

            return;
        }

        Intent intent = new Intent(context, TopicActivity.class);
        // The topic id goes in through a separate Bundle under topic_id; a null topicId is still
        // stored and the screen is still opened.
        Bundle bd = new Bundle();
        bd.putString("topic_id", topicId);

        intent.putExtras(bd);
        startActivitySafely(context, intent);
    }
}
