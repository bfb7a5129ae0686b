/*
 * Builds rows of share items and turns them into Android views. Static builders create fixed lists
 * of ShareItemView, each made by createItem from an icon, a string resource and an optional
 * listener, and the create methods wrap such a list in a row. The listener-based builders pick
 * handlers from the caller's list by fixed positions, so one list can feed several builders at
 * once; a position past the end of the list yields an item with no click handler. getView inflates
 * the scrolling container and appends each item's own freshly inflated view.
 */
package com.dalvavex.video.thirdpart.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dalvavex.video.R;

import java.util.ArrayList;
import java.util.List;

public class ShareItemRow implements ViewProvider {
    /**
     * Items shown in this row, in display order; a null list gives an empty container.
     */
    private List<ShareItemView> items;
    private Context context;

    public ShareItemRow(Context context, List<ShareItemView> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView() {
        // Each call inflates a new hierarchy, so item views are rebuilt rather than reused; the
        // layout root must be a HorizontalScrollView and share_item_container a LinearLayout, or
        // the casts fail.
        View view = LayoutInflater.from(context).inflate(R.layout.share_item_container, null);
        HorizontalScrollView scrollView = (HorizontalScrollView) view;
        LinearLayout llContainer = (LinearLayout) scrollView.findViewById(R.id.share_item_container);
        if (items != null) {
            for (ShareItemView v: items) {
                // Items are appended in list order, so the first built item is the first child of
                // the container.
                llContainer.addView(v.getView());
            }
        }
        return view;
    }

    public static ShareItemRow createShareRow(Context context, ShareClickListener shareListener) {
        return new ShareItemRow(context, buildShareItems(context, shareListener));
    }

    /**
     * Adds five share items in a fixed order, each with its own ShareClickListener built from
     * source rather than one instance shared by all five.
     */
    public static List<ShareItemView> buildShareItems(Context context, ShareClickListener source) {
        Resources res = context.getResources();
        List<ShareItemView> shareItems = new ArrayList<ShareItemView>();
        ShareClickListener item = new ShareClickListener(source);
        shareItems.add(createItem(context, R.drawable.video_player_fenxiang_pyquan,
                res.getString(R.string.share_weixin_circle), item));
        item = new ShareClickListener(source);
        shareItems.add(createItem(context, R.drawable.video_player_fenxiang_weixin,
                res.getString(R.string.share_weixin), item));
        item = new ShareClickListener(source);
        shareItems.add(createItem(context, R.drawable.video_player_fenxiang_qq,
                res.getString(R.string.share_qq), item));
        item = new ShareClickListener(source);
        shareItems.add(createItem(context, R.drawable.video_player_fenxiang_qqkj,
                res.getString(R.string.share_qzone), item));
        item = new ShareClickListener(source);
        shareItems.add(createItem(context, R.drawable.video_player_fenxiang_weibo,
                res.getString(R.string.share_sina), item));
        return shareItems;
    }

    public static ShareItemRow createMoreRow(Context context, List<OnClickListener> listeners) {
        return new ShareItemRow(context, buildMoreItems(context, listeners));
    }

    /**
     * Reads listeners at positions 0, 1 and 2; with a two-element list the third item gets null
     * and so no click handler. listeners must not be null, since size() is called on it directly.
     */
    public static List<ShareItemView> buildMoreItems(Context context, List<OnClickListener> listeners) {
        Resources res = context.getResources();
        List<ShareItemView> moreItems = new ArrayList<ShareItemView>();
        moreItems.add(createItem(context, R.drawable.fenxiang_haibao, res.getString(R.string.share_item_haibao),
                listeners.size() > 0 ? listeners.get(0) : null));
        moreItems.add(createItem(context, R.drawable.fenxiang_lianjie, res.getString(R.string.share_item_copy),
                listeners.size() > 1 ? listeners.get(1) : null));
        moreItems.add(createItem(context, R.drawable.fenxiang_gengduo, res.getString(R.string.share_item_gengduo),
                listeners.size() > 2 ? listeners.get(2) : null));
        return moreItems;
    }

    /**
     * Copies the share items into a fresh ArrayList before wrapping them in a row.
     */
    public static ShareItemRow createShareRowWithList(Context context, List<OnClickListener> listeners, ShareClickListener shareListener) {
        List<ShareItemView> shareItems = new ArrayList<ShareItemView>();
        shareItems.addAll(buildShareItems(context, shareListener));
        return new ShareItemRow(context, shareItems);
    }

    public static ShareItemRow createNoInterestRow(Context context, List<OnClickListener> listeners, boolean showNoInterest) {
        return new ShareItemRow(context, buildNoInterestItems(context, listeners, showNoInterest));
    }

    // the no-interest item is always added; the flag is not consulted
    public static List<ShareItemView> buildNoInterestItems(Context context,  List<OnClickListener> listeners, boolean showNoInterest) {
        Resources res = context.getResources();
        List<ShareItemView> noInterestItems = new ArrayList<ShareItemView>();
        // Positions 5 and 6 are read here, one higher than in buildFullMoreItems, where
        // no-interest is at 4 and feedback at 5; a list of six listeners therefore leaves the
        // feedback item here without a handler.
        noInterestItems.add(createItem(context, R.drawable.more_item_no_interest, res.getString(R.string.more_item_no_interest),
                listeners.size() > 5 ? listeners.get(5) : null));
        noInterestItems.add(createItem(context, R.drawable.more_item_feedback, res.getString(R.string.more_item_feedback),
                listeners.size() > 6 ? listeners.get(6) : null));
        return noInterestItems;
    }

    public static ShareItemRow createFullMoreRow(Context context, List<OnClickListener> listeners) {
        return new ShareItemRow(context, buildFullMoreItems(context, listeners));
    }

    public static ShareItemRow createPartialMoreRow(Context context, List<OnClickListener> listeners) {
        return new ShareItemRow(context, buildPartialMoreItems(context, listeners));
    }

    /**
     * Positions 3, 4 and 5 map to watch-later, no-interest and feedback; for example a list of 4
     * listeners wires only watch-later and leaves the other two with null.
     */
    public static List<ShareItemView> buildFullMoreItems(Context context, List<OnClickListener> listeners) {
        Resources res = context.getResources();
        List<ShareItemView> fullItems = new ArrayList<ShareItemView>();
        fullItems.add(createItem(context, R.drawable.more_item_watch_later, res.getString(R.string.more_item_watch_later),
                listeners.size() > 3 ? listeners.get(3) : null));
        fullItems.add(createItem(context, R.drawable.more_item_no_interest, res.getString(R.string.more_item_no_interest),
                listeners.size() > 4 ? listeners.get(4) : null));
        fullItems.add(createItem(context, R.drawable.more_item_feedback, res.getString(R.string.more_item_feedback),
                listeners.size() > 5 ? listeners.get(5) : null));
        return fullItems;
    }

    /**
     * This is the full list without the no-interest item, so feedback moves down to position 4; a
     * listener list laid out for buildFullMoreItems would attach its no-interest handler to
     * feedback here.
     */
    public static List<ShareItemView> buildPartialMoreItems(Context context, List<OnClickListener> listeners) {
        Resources res = context.getResources();
        List<ShareItemView> partialItems = new ArrayList<ShareItemView>();
        partialItems.add(createItem(context, R.drawable.more_item_watch_later, res.getString(R.string.more_item_watch_later),
                listeners.size() > 3 ? listeners.get(3) : null));
        partialItems.add(createItem(context, R.drawable.more_item_feedback, res.getString(R.string.more_item_feedback),
                listeners.size() > 4 ? listeners.get(4) : null));
        return partialItems;
    }

    /**
     * Every item goes through here, so a null listener is simply stored and later passed to
     * setOnClickListener.
     */
    private static ShareItemView createItem(Context context, int iconRes, String label, OnClickListener listener) {
        ShareItemInfo item = new ShareItemInfo();
        item.iconRes = iconRes;
        item.label = label;
        item.clickListener = listener;
        return new ShareItemView(context, item);
    }
}
