/*
 * Assembles one or more ShareItemRow rows into a panel view with a cancel control. Each static
 * create method builds a ShareClickListener from the video data, share type, pron string and
 * source, sets the caller's listener as its delegate, and passes it to ShareItemRow builders. The
 * same caller listener is also set as delegate on each entry of the listener list that is a
 * DelegatingClickListener. getView inflates the panel, records the cancel view and stacks the
 * rows' views in order, and setClickListener works only after that.
 */
package com.dalvavex.video.thirdpart.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.sdk.ShareHelper.ShareType;
import com.dalvavex.video.share.ShareCallback;

import java.util.ArrayList;
import java.util.List;

public class SharePanel implements ViewProvider{
    /**
     * Rows added by getView in list order; must not be null, as the loop iterates it without a
     * check.
     */
    private List<ShareItemRow> groups;
    private Context context;
    /**
     * Assigned only in getView, so it is null until the panel view has been built once.
     */
    private View cancelView;

    public SharePanel(Context context, List<ShareItemRow> groups) {
        this.groups = groups;
        this.context = context;
    }

    @Override
    public View getView() {
        // Each call inflates a fresh panel and replaces cancelView with the new hierarchy's cancel
        // view.
        View view = LayoutInflater.from(context).inflate(R.layout.share_view_group, null);
        this.cancelView = view.findViewById(R.id.share_group_cancel);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.share_group_container);
        // Each row contributes its own newly inflated scroll view.
        for (ShareItemRow row: groups) {
            container.addView(row.getView());
        }
        return view;
    }

    /**
     * share row only, sharing the given bitmap
     */
    public static SharePanel createWithBitmap(Context context, VideoResInfo data, String sharePron, ShareType type,
            String from, OnClickListener shareGengDuo, Bitmap bitmap, ShareCallback shareCallback) {
        List<ShareItemRow> rows = new ArrayList<ShareItemRow>();
        // Unlike the other factories, this listener is also given the bitmap and shareCallback,
        // and the panel gets a single share row and no further rows.
        ShareClickListener listener = new ShareClickListener(context, data, type, "", sharePron, from, bitmap, shareCallback);
        listener.setDelegate(shareGengDuo);
        rows.add(ShareItemRow.createShareRow(context, listener));
        return new SharePanel(context, rows);
    }


    /**
     * Each create method below only wraps the matching private builder's rows in a new panel; the
     * chosen builder decides which rows and items appear.
     */
    public static SharePanel createDefault(Context context, VideoResInfo data, String sharePron, ShareType type,
            String from, List<OnClickListener> listeners, OnClickListener listener) {
        return new SharePanel(context, buildDefault(context, data, sharePron, type, from, listeners, listener));
    }

    public static SharePanel createShareAndMore(Context context, VideoResInfo data, String sharePron, ShareType type,
            String from, List<OnClickListener> listeners, OnClickListener listener) {
        return new SharePanel(context, buildShareMore(context, data, sharePron, type, from, listeners, listener));
    }

    public static SharePanel createMore(Context context, VideoResInfo data, String sharePron, ShareType type,
            String from, List<OnClickListener> listeners, OnClickListener listener) {
        return new SharePanel(context, buildMoreOnly(context, data, sharePron, type, from, listeners, listener));
    }

    public static SharePanel createDefaultAlt(Context context, VideoResInfo data, String sharePron, ShareType type,
            String from, List<OnClickListener> listeners, OnClickListener listener) {
        return new SharePanel(context, buildDefaultAlt(context, data, sharePron, type, from, listeners, listener));
    }

    public static SharePanel createFullMore(Context context, VideoResInfo data, String sharePron, ShareType type,
            String from, List<OnClickListener> listeners, OnClickListener listener) {
        return new SharePanel(context, buildFullMore(context, data, sharePron, type, from, listeners, listener));
    }

    public static SharePanel createPartialMore(Context context, VideoResInfo data, String sharePron, ShareType type,
            String from, List<OnClickListener> listeners, OnClickListener listener) {
        return new SharePanel(context, buildPartialMore(context, data, sharePron, type, from, listeners, listener));
    }

    private static List<ShareItemRow> buildDefault(Context context, VideoResInfo data, String sharePron, ShareType type,
            String from, List<OnClickListener> listeners, OnClickListener listener) {
        List<ShareItemRow> rows = new ArrayList<ShareItemRow>();
        // Only the five share items end up in this panel; the listener list matters here solely
        // for receiving the delegate.
        ShareClickListener shareListener = new ShareClickListener(context, data, type, "", sharePron, from);
        shareListener.setDelegate(listener);
        rows.add(ShareItemRow.createShareRowWithList(context, listeners, shareListener));
        // The caller's listener becomes the delegate of every DelegatingClickListener in the list,
        // the same listener the share items delegate to; other listener types are left as they
        // are.
        if (listeners != null) {
            for (OnClickListener li: listeners) {
                if (li instanceof DelegatingClickListener)
                    ((DelegatingClickListener)li).setDelegate(listener);
            }
        }
        return rows;
    }

    private static List<ShareItemRow> buildDefaultAlt(Context context, VideoResInfo data, String sharePron, ShareType type,
            String from, List<OnClickListener> listeners, OnClickListener listener) {
        List<ShareItemRow> rows = new ArrayList<ShareItemRow>();
        // Builds the same rows as buildDefault: a single share row, with delegates set the same
        // way.
        ShareClickListener shareListener = new ShareClickListener(context, data, type, "", sharePron, from);
        shareListener.setDelegate(listener);
        rows.add(ShareItemRow.createShareRowWithList(context, listeners, shareListener));
        if (listeners != null) {
            for (OnClickListener li: listeners) {
                if (li instanceof DelegatingClickListener)
                    ((DelegatingClickListener)li).setDelegate(listener);
            }
        }
        return rows;
    }

    private static List<ShareItemRow> buildFullMore(Context context, VideoResInfo data, String sharePron, ShareType type,
            String from, List<OnClickListener> listeners, OnClickListener listener) {
        List<ShareItemRow> rows = new ArrayList<ShareItemRow>();
        ShareClickListener shareListener = new ShareClickListener(context, data, type, "", sharePron, from);
        shareListener.setDelegate(listener);
        // All items go into one row: five share items, then the three more items from positions
        // 0-2, then watch-later, no-interest and feedback from positions 3-5, eleven in total.
        List<ShareItemView> items  = new ArrayList<ShareItemView>();
        items.addAll(ShareItemRow.buildShareItems(context, shareListener));
        if (listeners != null) {
            for (OnClickListener li: listeners) {
                if (li instanceof DelegatingClickListener)
                    ((DelegatingClickListener)li).setDelegate(listener);
            }
        }
        // listeners must be non-null from here on, since buildMoreItems calls size() on it; the
        // null check above only guards the delegate loop.
        items.addAll(ShareItemRow.buildMoreItems(context, listeners));
        items.addAll(ShareItemRow.buildFullMoreItems(context, listeners));
        rows.add(new ShareItemRow(context, items));
        return rows;
    }

    private static List<ShareItemRow> buildPartialMore(Context context, VideoResInfo data, String sharePron, ShareType type,
            String from, List<OnClickListener> listeners, OnClickListener listener) {
        List<ShareItemRow> rows = new ArrayList<ShareItemRow>();
        ShareClickListener shareListener = new ShareClickListener(context, data, type, "", sharePron, from);
        shareListener.setDelegate(listener);
        // Same single-row layout as buildFullMore but with the partial list, giving ten items;
        // position 4 wires feedback instead of no-interest.
        List<ShareItemView> items  = new ArrayList<ShareItemView>();
        items.addAll(ShareItemRow.buildShareItems(context, shareListener));
        if (listeners != null) {
            for (OnClickListener li: listeners) {
                if (li instanceof DelegatingClickListener)
                    ((DelegatingClickListener)li).setDelegate(listener);
            }
        }
        items.addAll(ShareItemRow.buildMoreItems(context, listeners));
        items.addAll(ShareItemRow.buildPartialMoreItems(context, listeners));
        rows.add(new ShareItemRow(context, items));
        return rows;
    }

    private static List<ShareItemRow> buildShareMore(Context context, VideoResInfo data, String sharePron, ShareType type,
            String from, List<OnClickListener> listeners, OnClickListener listener) {
        List<ShareItemRow> rows = new ArrayList<ShareItemRow>();
        ShareClickListener shareListener = new ShareClickListener(context, data, type, "", sharePron, from);
        shareListener.setDelegate(listener);
        // Two rows result: the five share items, then the three more items read from positions
        // 0-2.
        rows.add(ShareItemRow.createShareRow(context, shareListener));
        if (listeners != null) {
            for (OnClickListener li: listeners) {
                if (li instanceof DelegatingClickListener)
                    ((DelegatingClickListener)li).setDelegate(listener);
            }
        }
        rows.add(ShareItemRow.createMoreRow(context, listeners));
        return rows;
    }

    private static List<ShareItemRow> buildMoreOnly(Context context, VideoResInfo data, String sharePron, ShareType type,
            String from, List<OnClickListener> listeners, OnClickListener listener) {
        List<ShareItemRow> rows = new ArrayList<ShareItemRow>();
        ShareClickListener shareListener = new ShareClickListener(context, data, type, "", sharePron, from);
        shareListener.setDelegate(listener);
        // The panel holds one row with only the no-interest and feedback items, taken from
        // positions 5 and 6.
        rows.add(ShareItemRow.createNoInterestRow(context, listeners, true));
        if (listeners != null) {
            for (OnClickListener li: listeners) {
                if (li instanceof DelegatingClickListener)
                    ((DelegatingClickListener)li).setDelegate(listener);
            }
        }
        return rows;
    }

    public void setClickListener(OnClickListener listener) {
        // getView must have run first, because cancelView is set only there and is null before.
        // After another getView call the listener must be set again, as the new cancel view has
        // none.
        this.cancelView.setOnClickListener(listener);
    }
}
