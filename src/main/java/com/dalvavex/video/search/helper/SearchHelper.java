/*
 * Keeps recent searches in a shared-preferences file as one string of escaped items joined by ':',
 * with the marker "default" standing for an empty history, and rebuilds that string on each add or
 * delete by splitting it, editing the list, trimming it to five and joining it again. It also
 * sends the suggestion request for typed text and turns the JSON reply into success or error calls
 * on a SearchRemindCallback. A debug dialog lists build, device, config and stat-log values and
 * has a copy button. Every method is static and takes the application context from
 * AppContextHolder, so the class holds no state of its own.
 */
package com.dalvavex.video.search.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavex.config.CloudConfig;
import com.dalvavex.log.StatLogger;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.AssetConfig;
import com.dalvavex.utils.ClipboardUtils;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.SharedPrefsUtils;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.request.JsonRequest;
import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.search.remind.SearchRemindCallback;
import com.qihoo.livecloud.tools.Stats;
import com.zensato.ui.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHelper {

    private static final String TAG = "SearchHelper";

    /**
     * Name of the preferences file; HISTORY_KEY is the single entry in it that holds the joined
     * history string.
     */
    private static final String SEARCH_HISTORY_PREF = "search_history";
    private static final String HISTORY_KEY = "historyKey";
    /**
     * Stored in place of an empty history; getSearchHistory turns it into null, so callers must
     * read null as no history.
     */
    private static final String DEFAULT_VALUE = "default";
    /**
     * Joins items in storage; an item that contains ':' is stored with %3A instead, so splitting
     * never cuts an item in two.
     */
    private static final String SEPARATOR = ":";

    private static final int MAX_HISTORY_SIZE = 5; // 最多保存最近5项

    /**
     * 获取搜索历史
     */
    public static List<String> getSearchHistory() {
        // A key that was never written reads as DEFAULT_VALUE, so a new history and a cleared one
        // both return null below.
        String data = (String) SharedPrefsUtils.getFromFile(
                SEARCH_HISTORY_PREF, AppContextHolder.getContext(), HISTORY_KEY, DEFAULT_VALUE);
        Logger2.debug(TAG, "getSearchHistory: data:" + data);
        if (DEFAULT_VALUE.equals(data)) {
            return null;
        }
        return (data != null) ? splitHistory(data) : null;
    }

    /**
     * 拆分保存的历史：各项以 SEPARATOR 相连，项内的 '%' 和 ':' 存为 %25 和 %3A
     */
    private static List<String> splitHistory(String data) {
        // Decodes %3A before %25, the reverse of the escape order, so an escaped percent sign
        // stays literal: stored "%253A" is unchanged by the first replace and becomes "%3A" after
        // the second.
        List<String> items = new ArrayList<>();
        for (String str : data.split(SEPARATOR)) {
            items.add(str.replace("%3A", SEPARATOR).replace("%25", "%"));
        }
        return items;
    }

    /**
     * Escapes '%' first and then ':', so a '%' added by the second step is never escaped again;
     * for example "a:50%" becomes "a%3A50%25".
     */
    private static String escapeHistoryItem(String item) {
        return item.replace("%", "%25").replace(SEPARATOR, "%3A");
    }

    /**
     * Parses the stored string again on each call; a null history counts as 0.
     */
    public static int getSearchHistoryCount() {
        List<String> history = getSearchHistory();
        return (history == null) ? 0 : history.size();
    }

    /**
     * 增加搜索历史
     */
    public static void addSearchHistory(final String input) {
        Logger2.debug(TAG, "addSearchHistory input:" + input);
        // Empty input is ignored, so no blank entry is ever stored.
        if (TextUtils.isEmpty(input)) {
            return;
        }
        final String history =(String) SharedPrefsUtils.getFromFile(
                SEARCH_HISTORY_PREF, AppContextHolder.getContext(), HISTORY_KEY, DEFAULT_VALUE);

        Logger2.debug(TAG, "addSearchHistory: data:" + history);
        // When nothing is stored yet, the new item alone becomes the whole history, escaped like
        // any other item.
        if (TextUtils.isEmpty(history) || DEFAULT_VALUE.equals(history)) {
            Logger2.debug(TAG, "addSearchHistory: data is null or default value");
            SharedPrefsUtils.putString(SEARCH_HISTORY_PREF, AppContextHolder.getContext(), HISTORY_KEY,
                    escapeHistoryItem(input));
            return;
        }

        // 所有项
        List<String> data = splitHistory(history);
        if (data == null) {
            data = new ArrayList<>();
        }

        // 去重
        if (data.contains(input)) {
            // Removing an equal entry before re-adding it moves a repeated search to the front
            // instead of listing it twice.
            data.remove(input);
        }
        // 增加项
        data.add(0, input);
        // 控制大小
        List<String> subList = null;
        // Example: five stored items plus the new one make six, and subList(5, 6) holds the
        // oldest, which is removed so the newest five remain; the view is copied into deleteList
        // first because subList is backed by data itself.
        if (data.size() > MAX_HISTORY_SIZE) {
            subList = data.subList(MAX_HISTORY_SIZE, data.size());
        }
        if (subList != null && subList.size() > 0) {
            List<String> deleteList = new ArrayList<>();
            deleteList.addAll(subList);
            data.removeAll(deleteList);
        }

        if (data.size() == 0) {
            Logger2.debug(TAG, "addSearchHistory: after op size is 0");
            SharedPrefsUtils.putInFile(
                    SEARCH_HISTORY_PREF, AppContextHolder.getContext(), HISTORY_KEY, DEFAULT_VALUE);
            return;
        }

        // 保存增加项后的数据
        StringBuilder builder = new StringBuilder();
        // Writes the items newest first and puts SEPARATOR only between them, so the list [a, b]
        // is stored as "a:b".
        for (String str : data) {
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(escapeHistoryItem(str));
        }
        Logger2.debug(TAG, "addSearchHistory: new data:" + builder.toString());

        SharedPrefsUtils.putInFile(
                SEARCH_HISTORY_PREF, AppContextHolder.getContext(), HISTORY_KEY, builder.toString());
    }

    /**
     * 删除某一项
     */
    public static void deleteOneSearchHistory(final String input) {
        Logger2.debug(TAG, "deleteOneSearchHistory data:" + input);
        if (TextUtils.isEmpty(input)) {
            return;
        }
        final String history =(String) SharedPrefsUtils.getFromFile(
                SEARCH_HISTORY_PREF, AppContextHolder.getContext(), HISTORY_KEY, DEFAULT_VALUE);

        Logger2.debug(TAG, "deleteOneSearchHistory: data:" + history);
        // With no stored history there is nothing to delete, so storage is left as it is.
        if (TextUtils.isEmpty(history) || DEFAULT_VALUE.equals(history)) {
            Logger2.debug(TAG, "deleteOneSearchHistory: data is null or default value");
            return;
        }

        // 所有项
        List<String> data = splitHistory(history);
        if (data == null) {
            data = new ArrayList<>();
        }

        // 去重
        if (data.contains(input)) {
            // Only an entry with exactly the same text is removed; if there is none, the list is
            // still written back unchanged below.
            data.remove(input);
        }

        // 控制大小
        List<String> subList = null;
        // Same trim as in addSearchHistory, so a stored list longer than MAX_HISTORY_SIZE is also
        // cut to five when an item is deleted.
        if (data.size() > MAX_HISTORY_SIZE) {
            subList = data.subList(MAX_HISTORY_SIZE, data.size());
        }
        if (subList != null && subList.size() > 0) {
            List<String> deleteList = new ArrayList<>();
            deleteList.addAll(subList);
            data.removeAll(deleteList);
        }

        // Deleting the last item stores DEFAULT_VALUE, so getSearchHistory then reports no history
        // instead of parsing an empty string.
        if (data.size() == 0) {
            Logger2.debug(TAG, "deleteOneSearchHistory: after op size is 0");
            SharedPrefsUtils.putInFile(
                    SEARCH_HISTORY_PREF, AppContextHolder.getContext(), HISTORY_KEY, DEFAULT_VALUE);
            return;
        }

        // 保存删除某一项后的数据
        StringBuilder builder = new StringBuilder();
        for (String str : data) {
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(escapeHistoryItem(str));
        }
        Logger2.debug(TAG, "deleteOneSearchHistory: new data:" + builder.toString());

        SharedPrefsUtils.putInFile(
                SEARCH_HISTORY_PREF, AppContextHolder.getContext(), HISTORY_KEY, builder.toString());
    }

    /**
     * Writes the empty marker rather than removing the key, which is the value getSearchHistory
     * tests for.
     */
    public static void clearSearchHistory() {
        SharedPrefsUtils.putInFile(
                SEARCH_HISTORY_PREF, AppContextHolder.getContext(), HISTORY_KEY, DEFAULT_VALUE);
    }

    /**
     * 搜索提示
     */
    public static void startRemind(final Context context, final String input,
                                   final String searchSrc,
                                   final SearchRemindCallback callback) {
        // The URL carries both the typed text and searchSrc; searchSrc is also passed back in
        // every callback so the caller can tell which source replied.
        final String url = UrlUtils.buildSuggestUrl(input, searchSrc);
        Logger2.debug(TAG, "startReminid, url:" + url);

        JsonRequest request= new JsonRequest(url, context, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response != null) {
                        // optInt gives 0 when "errno" is missing, so a reply without that field
                        // counts as success; data is then null if the reply has no "data" array.
                        int errno = response.optInt("errno");
                        if (errno == 0) {
                            JSONArray data = response.optJSONArray("data");
                            callback.onSuccess(searchSrc, data);
                        } else {
                            callback.onError(searchSrc, null);
                        }
                    } else {
                        callback.onError(searchSrc, null);
                    }
                } catch (Exception e) {
                    // Any exception, including one thrown by callback.onSuccess itself, is turned
                    // into an error call with no HttpError.
                    Logger2.error(TAG, e.toString());
                    callback.onError(searchSrc, null);
                }
            }

            @Override
            public void onError(HttpError error) {
                Logger2.debug(TAG, error.getMessage());
                callback.onError(searchSrc, error);
            }
        });

        // Queues the request; its result arrives only through the callback above.
        HttpClient.addRequest(request);
    }

    public static void showDebugInfo(Context context) {
        // Nothing is shown without a context, because the dialog and the text view both need one.
        if (null == context) {
            return;
        }

        StringBuilder log = new StringBuilder();

        log.append("BuildId: ");
        log.append(AssetConfig.getBuildId(AppContextHolder.getContext()));

        log.append("\nLogEnable: ").append(Logger2.isLogEnabled());

        String imei = DeviceInfo.getEncryptedImei(AppContextHolder.getContext());
        log.append("\nm: ").append(imei);

        String imei2 = DeviceInfo.getImei2(AppContextHolder.getContext());
        log.append("\nm2: ").append(imei2);

        log.append("\nCloudplayer version: ").append(Stats.getVersion());

        long entry_main_time = CloudConfig.getLong("app_globel_config_file",
                "entry_activity_time", 0L);
        log.append("\npull_first_entry_main_time: ").append(entry_main_time);

        int entry_main_count = CloudConfig.getInt("app_globel_config_file",
                "entry_activity_count", 0);
        log.append("\npull_start_main_count: ").append(entry_main_count);

        String channel = DeviceInfo.getChannel(context);
        log.append("\nCHANNEL: ").append(channel);

        // Stat logs come last, each on its own numbered line.
        appendLogs(log);

        final String logText = log.toString();

        // The text always starts with "BuildId: ", so it is never empty here, but a null view from
        // createLogView still ends the method.
        TextView view = createLogView(context, logText);
        if (view == null) {
            return;
        }

        // The positive button only closes the dialog; the negative one, labelled copy, puts the
        // whole text on the clipboard and shows a toast once ClipboardUtils reports the copy.
        new CommonDialog.Builder(context).setCustomView(view, createDialogParams())
                .setPositiveText(AppContextHolder.getContext().getString(R.string.close))
                .setButtonListener(new CommonDialog.OnDialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {

                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        ClipboardUtils.copyText(AppContextHolder.getContext(), logText, new ClipboardUtils.CopyCallback() {
                            @Override
                            public void onCopied() {
                                ToastUtil.show(AppContextHolder.getContext(),
                                        AppContextHolder.getContext().getString(R.string.share_copy_success), Toast.LENGTH_LONG);
                            }
                        });
                    }
                }).setNegativeText(AppContextHolder.getContext().getString(R.string.copy)).create().show();
    }

    private static TextView createLogView(Context context, String logText) {
        if (TextUtils.isEmpty(logText)) {
            return null;
        }

        TextView view = new TextView(context);
        view.setText(logText);
        // Height is capped at 200dp, and the scrolling movement method lets longer logs scroll
        // inside the dialog.
        view.setMaxHeight(DensityUtils.dp2px(200.0F));
        view.setMovementMethod(ScrollingMovementMethod.getInstance());
        view.setTextColor(Color.parseColor("#8d8d8d"));
        return view;
    }

    private static CommonDialog.Margins createDialogParams() {
        // Margins are converted from dp to pixels so they scale with screen density: 25dp for the
        // first and third values, 21dp for the second and 0 for the last.
        int p = DensityUtils.dp2px(21.0F);
        int side = DensityUtils.dp2px(25.0F);
        return new CommonDialog.Margins(side, p, side, 0);
    }

    private static void appendLogs(StringBuilder log) {
        List<String> logs = StatLogger.getLogs();

        // Only non-null entries are numbered, so logs [a, null, b] produce log1:a and log2:b.
        int no = 0;
        for (String str : logs) {
            if (str == null) {
                continue;
            }
            log.append("\nlog");
            log.append(++no);
            log.append(":");
            log.append(str);
        }
    }
}
