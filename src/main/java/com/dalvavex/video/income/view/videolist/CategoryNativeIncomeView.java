/*
 * Shows one native ad from an IncomeData object as a list item and reports its exposure and
 * clicks. It must be inflated from a layout holding the advertiser ids, since onFinishInflate
 * looks up the children and makes this view and the more button call onClick. bindData fills
 * cover, avatar, title and description and then records exposure; a click on the item sends a stat
 * event and forwards to IncomeData.OnAdClick. Submitting the dislike dialog closes the ad through
 * IncomeData.OnAdCloseed and then calls the AdViewListener2 given to setAdViewListener.
 */
package com.dalvavex.video.income.view.videolist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.DislikeReasonArray;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.cover.ImageCycler;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.thirdpart.widget.DislikeDialog;

import java.util.ArrayList;
import java.util.List;

public class CategoryNativeIncomeView extends FrameLayout implements View.OnClickListener{

    private Activity activity;

    private SimpleDraweeView coverView;
    private SimpleDraweeView avatarView;
    private ImageView moreButton;
    private TextView titleView;
    private TextView descView;


    /**
     * Coordinates of the latest ACTION_DOWN and ACTION_UP, relative to this view; each Point is
     * created on the first matching event and updated in place afterwards.
     */
    private Point downPoint;
    private Point upPoint;
    private IncomeData incomeData;
    private AdViewListener2 adViewListener;
    /**
     * Reasons built for the first dislike dialog and reused for every later one on this view.
     */
    private DislikeReasonArray dislikeReasons;
    /**
     * List index of the bound ad, sent in stat events as "timeline_" plus the index, for example
     * "timeline_3".
     */
    private int position;

    public CategoryNativeIncomeView(Context context) {
        this(context, null);
    }

    public CategoryNativeIncomeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryNativeIncomeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The cast throws ClassCastException unless the view is created with an Activity context.
        activity = (Activity) getContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        initViews();
        bindListeners();
    }

    private void initViews() {
        coverView = (SimpleDraweeView) findViewById(R.id.advertiser_content_cover);
        avatarView = (SimpleDraweeView) findViewById(R.id.advertiser_avatar);
        descView = (TextView) findViewById(R.id.advertiser_content_des);
        titleView = (TextView) findViewById(R.id.advertiser_title);
        moreButton = (ImageView) findViewById(R.id.more_img);

        // A GONE view receives no clicks, so showDislikeDialog runs only after the more button is
        // made visible.
        moreButton.setVisibility(GONE);
    }

    private void bindListeners() {
        // The whole item is a click target; onClick only acts on it when its id is
        // advertiser_list_item.
        setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Points are stored before super.dispatchTouchEvent, so they already hold this gesture's
        // values when a click listener runs during that dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (null == downPoint) {
                downPoint = new Point((int) ev.getX(), (int) ev.getY());
            } else {
                downPoint.set((int) ev.getX(), (int) ev.getY());
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (null == upPoint) {
                upPoint = new Point((int) ev.getX(), (int) ev.getY());
            } else {
                upPoint.set((int) ev.getX(), (int) ev.getY());
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    public void bindData(IncomeData incomeData, int position){
        if(incomeData == null){
            // A null argument leaves the previously bound ad and its contents untouched.
            return;
        }
        this.position = position;
        this.incomeData = incomeData;
        loadCover();


        ensureIncomeData();


        ImageLoader.setImageUrl(avatarView, incomeData.getAvatarImgUrl());
        titleView.setText(incomeData.getTitle());
        descView.setText(incomeData.GetDescript());


        reportExposure();
    }


    private void reportExposure() {
        if (incomeData == null) {
            return;
        }
        if (incomeData != null) {
            incomeData.OnAdShow(this);
        }
        // OnAdShow runs on every bind, but the exposed flag lives on the IncomeData object, so the
        // "ad_list" show stat is sent once per ad however often it is bound.
        if (!incomeData.getIsExposured()) {
            incomeData.setIsExposured(true);
            StatHelper.reportActionExtEvent(activity, "ad_list", "show",
                    "" + incomeData.getIncomeType(), "timeline_" + position, null);

            Logger2.debug("IncomePlayerStatHelper", "nativead " + incomeData.getTitle() + "打点了 ");
        }
    }

    private void loadCover() {
        VideoResInfo videoInfo = new VideoResInfo();
        // The content image serves as both primary and backup cover for ImageCycler.
        videoInfo.coverUrl = incomeData.getContentImgUrl();
        videoInfo.backupCoverUrl = incomeData.getContentImgUrl();
        ImageCycler.getInstance().startCycle(this.coverView, videoInfo);
    }

    private void ensureIncomeData() {
        if (incomeData == null) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        final int id = v.getId();


        // Ids decide the action: the more button opens the dislike dialog, the item root triggers
        // a click report, and any other id is ignored.
        if(id == R.id.more_img){
            showDislikeDialog();
        }else if(id == R.id.advertiser_list_item){
            handleClick(false);
        }

    }

    private void showDislikeDialog(){
        DislikeDialog.DislikeDialogBuilder builder = new DislikeDialog.DislikeDialogBuilder((Activity) getContext());
        DislikeDialog dialog = builder
                .setReasons(buildDislikeReasons())
                .setListener(new DislikeDialog.DislikeActionListener() {
                    @Override
                    public void onSubmit(List<DislikeReasonArray.DislikeReason> reasons) {
                        // OnAdCloseed runs before onDismiss, so the ad is already closed on its
                        // data object when the listener reacts.
                        if(incomeData != null){
                            incomeData.OnAdCloseed();
                        }

                        if(adViewListener != null){
                            adViewListener.onDismiss();
                        }
                    }

                    @Override
                    public void onBackPressed() {

                    }

                    @Override
                    public void onOutsideTouch() {

                    }


                })
                .build();
        dialog.show();
    }

    private DislikeReasonArray buildDislikeReasons() {
        if (null != dislikeReasons) {
            return dislikeReasons;
        }
        DislikeReasonArray reasonArray = new DislikeReasonArray();

        reasonArray.reasons = new ArrayList<DislikeReasonArray.DislikeReason>();
        DislikeReasonArray.DislikeReason reason1 = new DislikeReasonArray.DislikeReason();
        reason1.caption = AppContextHolder.getContext().getString(R.string.recommend_duplicate);
        reasonArray.reasons.add(reason1);

        DislikeReasonArray.DislikeReason reason3 = new DislikeReasonArray.DislikeReason();
        reason3.caption = AppContextHolder.getContext().getString(R.string.recommend_low_content);
        reasonArray.reasons.add(reason3);

        DislikeReasonArray.DislikeReason reason4 = new DislikeReasonArray.DislikeReason();
        reason4.caption = AppContextHolder.getContext().getString(R.string.recommend_dislike);
        reasonArray.reasons.add(reason4);

        this.dislikeReasons = reasonArray;
        return this.dislikeReasons;
    }

    /**
     * Joins non-null captions with commas: [A, null, B] builds ",A,B" and then drops the leading
     * comma to give "A,B". Returns null for a null or empty list, and "" if every entry is null.
     */
    private String joinDislikeReasons(List<DislikeReasonArray.DislikeReason> reasons) {
        if (null == reasons || reasons.size() <= 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int size = reasons.size();
        for (int i = 0; i < size; i++) {
            DislikeReasonArray.DislikeReason reason = reasons.get(i);
            if (null == reason) {
                continue;
            }
            builder.append("," + reason.caption);
        }
        if(builder.length() > 0){
            builder.deleteCharAt(0);
        }
        return builder.toString();
    }

    /**
     * Reports an "ad_list" click with the ad's income type and position, then hands the click to
     * IncomeData.OnAdClick with the Activity and this view; does nothing without bound data.
     */
    private void handleClick(boolean isback) {
        Context context = getContext();
        if (context != null && incomeData != null) {


            if (isback) {
                StatHelper.reportActionExtEvent(activity, "ad_list", "click",
                        "" + incomeData.getIncomeType(), "timeline_" + position, null);
            } else {
                StatHelper.reportActionExtEvent(activity, "ad_list", "click",
                        "" + incomeData.getIncomeType(), "timeline_" + position, null);
            }

            // OnAdClick needs an Activity; for any other context only the stat event is sent.
            if (!(context instanceof Activity)) {
                return;
            }
            if(incomeData!= null){
                incomeData.OnAdClick((Activity) context, this);
            }
        }

    }

    /**
     * Stores a single listener; a later call replaces it and null turns the dismiss callback off.
     */
    public void setAdViewListener(AdViewListener2 adViewListener) {
        this.adViewListener = adViewListener;
    }
}
