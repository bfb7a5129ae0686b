/*
 * Shows one IncomeData as a full-view ad with an image, optional title, action text and replay,
 * skip, close and finish controls. Its children are laid out from XML and looked up once inflation
 * ends. bind applies an IncomeConfig, reports exposure once per ad, and starts either a visible
 * per-second countdown or a hidden delayed task for the configured duration. Skip, replay, the
 * finish button and ad taps cancel the timers. These actions and timer expiry post the matching
 * PreMovieAdListener callback to the main thread. Hiding or detaching the view cancels the timers
 * too.
 */
package com.dalvavex.video.income.view.premovie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.thread.MainThreadExecutor;
import com.dalvavex.utils.thread.TaskExecutor;
import com.dalvavex.video.R;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.AdActionText;
import com.dalvavex.video.income.AdCountdownTimer;
import com.dalvavex.video.income.config.IncomeConfig;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.webview.WebViewActivity;

public class PreMovieIncomeView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "PreMovieAdView";

    private LinearLayout titleLayout;
    private TextView titleView;
    private SimpleDraweeView adImage;
    private ImageView finishButton;

    private LinearLayout skipLayout;
    private TextView timerView;

    private TextView replayView;
    private TextView detailView;
    private TextView closeView;

    /**
     * Last touch-down and touch-up positions, written by dispatchTouchEvent.
     */
    private Point upPoint;
    private Point downPoint;

    private AdCountdownTimer countDown;

    /**
     * Only set when countdown is off; kept so cancelTimers can remove it from TaskExecutor.
     */
    private Runnable delayTask = null;

    private IncomeData ad;

    private PreMovieAdListener adViewListener;

    /**
     * Picks the layout variant and the 'detail' or 'list' label on every stat event.
     */
    private boolean detailMode;

    /**
     * Zero until bind runs, which makes getSpendTime return 0.
     */
    private long startTime;

    private IncomeConfig config;

    public PreMovieIncomeView(@NonNull Context context) {
        this(context, null);
    }

    public PreMovieIncomeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreMovieIncomeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Children exist only after inflation, so views and listeners are wired here; the view must
     * come from a layout for its fields to be set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        setListeners();
    }

    private void findViews() {
        titleLayout = (LinearLayout) findViewById(R.id.premovie_title_layout);
        titleView = (TextView) findViewById(R.id.premovie_title_view);
        replayView = (TextView) findViewById(R.id.premovie_ad_replay);
        detailView = (TextView) findViewById(R.id.premovie_ad_detail);
        timerView = (TextView) findViewById(R.id.premovie_ad_timer);
        closeView = (TextView) findViewById(R.id.premovie_ad_close);
        skipLayout = (LinearLayout) findViewById(R.id.premovie_ad_skip_layout);
        adImage = (SimpleDraweeView) findViewById(R.id.premovie_adview);
        finishButton = (ImageView) findViewById(R.id.premovie_finish_btn);
    }

    private void setListeners() {
        replayView.setOnClickListener(this);
        detailView.setOnClickListener(this);
        skipLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // Root clicks also reach onClick, and they count as an ad tap only when this view's id is
        // premovie_item.
        setOnClickListener(this);
    }

    /**
     * Ignores a null ad or config. The config is stored before updateTitle and startTimer read it.
     * startTime is taken before the timer starts, so spend times count from bind.
     */
    public void bind(IncomeData ad, boolean isDetail, IncomeConfig config) {
        if (ad == null) {
            return;
        }
        if (config == null) {
            return;
        }

        this.config = config;
        this.detailMode = isDetail;
        this.ad = ad;

        startTime = System.currentTimeMillis();

        ImageLoader.setImageUrl(adImage, ad.getContentImgUrl());

        setDetailLayout(isDetail);

        updateTitle(ad);

        replayView.setVisibility(this.config.isCanReplay() ? VISIBLE : GONE);
        closeView.setVisibility(this.config.isCanSkip() ? VISIBLE : GONE);

        setStatusView(ad);

        startTimer();

        // Goes through the overridden setVisibility, which does nothing if the view is already
        // visible.
        setVisibility(VISIBLE);
        trackExposure();
    }

    /**
     * The exposed flag lives on the IncomeData, so the ad is told it was shown and 'show' is
     * reported only the first time that object is bound.
     */
    private void trackExposure() {
        if (ad == null) {
            return;
        }
        final boolean exposured = ad.getIsExposured();
        if (exposured) {
            // 已曝光过
            return;
        }
        ad.setIsExposured(true);
        //通知广告的曝光
        if (ad != null) {
            ad.OnAdShow(this);
        }
        trackEvent("show", null);
    }

    /**
     * Detail mode shows the finish button and sets a 30 dp title margin; list mode hides it and
     * uses 13 dp. The casts assume the title sits in a LinearLayout.
     */
    private void setDetailLayout(boolean isDetail) {
        if (isDetail) {
            finishButton.setVisibility(VISIBLE);
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.leftMargin = DensityUtils.dp2px(30.0F);
            titleView.setLayoutParams(layoutParams);
        } else {
            finishButton.setVisibility(GONE);
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.leftMargin = DensityUtils.dp2px(13.0F);
            titleView.setLayoutParams(layoutParams);
        }
    }

    private void updateTitle(IncomeData ad) {
        // Shown only when config allows it and the title is non-empty.
        final boolean titleVisible = ad != null && config.isShowTitle() && !TextUtils.isEmpty(ad.getTitle());
        titleLayout.setVisibility(titleVisible ? VISIBLE : GONE);
        if (titleVisible) {
            titleView.setText(ad.getTitle());
        }
    }

    /**
     * Countdown on: the timer shows whole seconds, so a duration of 5000 first shows 5, and each
     * tick shows millisUntilFinished / 1000 truncated. The text is posted to the main thread
     * because Android views must change there. Countdown off: the timer is hidden, and one task
     * posted after the duration ends the ad.
     */
    private void startTimer() {
        timerView.setVisibility(config.isCountdown() ? VISIBLE : GONE);
        if (config.isCountdown()) {
            final int mDuration = config.getDuration();
            timerView.setText("" + mDuration / 1000);
            countDown = new AdCountdownTimer(mDuration, 1000L) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    Logger2.debug("handleTimer", " " + millisUntilFinished);
                    MainThreadExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            timerView.setText("" + millisUntilFinished / 1000);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    notifyFinish();
                }
            };
            countDown.start();
        } else {
            delayTask = new Runnable() {
                @Override
                public void run() {
                    notifyFinish();
                }
            };
            TaskExecutor.getInstance().postDelayed(delayTask, config.getDuration());
        }
    }

    /**
     * Chooses the branch from config.isCountdown(), the same test startTimer used. With no config
     * it takes the delayed-task branch, which removes the task only while it is still queued.
     */
    private void cancelTimers() {
        if (config != null && config.isCountdown()) {
            if (countDown != null) {
                countDown.cancel();
                countDown = null;
            }
        } else {
            if (delayTask != null && TaskExecutor.getInstance().contains(delayTask)) {
                TaskExecutor.getInstance().remove(delayTask);
                delayTask = null;
            }
        }
    }

    private void setStatusView(IncomeData data) {
        if (data == null) {
            return;
        }
        final String actionText = AdActionText.getActionText(data);
        detailView.setText(actionText);
    }

    /**
     * A call with the current visibility is ignored; changing to anything but VISIBLE stops the
     * timers before the view hides.
     */
    @Override
    public void setVisibility(int visibility) {
        if(visibility == getVisibility()){
            return;
        }
        if(visibility == VISIBLE){
            onVisible();
        }else{
            stopTimers();
        }
        super.setVisibility(visibility);
    }

    private void onVisible(){

    }

    /**
     * Cancels the pending timer once the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimers();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void stopTimers() {
        cancelTimers();
    }

    /**
     * Coordinates are truncated to ints and the Point objects are reused; the event is then
     * dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (downPoint == null) {
                downPoint = new Point((int) ev.getX(), (int) ev.getY());
            } else {
                downPoint.set((int) ev.getX(), (int) ev.getY());
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (upPoint == null) {
                upPoint = new Point((int) ev.getX(), (int) ev.getY());
            } else {
                upPoint.set((int) ev.getX(), (int) ev.getY());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Delivers onFinish on the main thread, whichever thread the timer calls from.
     */
    private void notifyFinish() {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (adViewListener != null) {
                    adViewListener.onFinish();
                }
            }
        });
    }

    /**
     * Timers are cancelled first so an unexpired timer cannot later report finish too; then the ad
     * is closed and onSkip is posted.
     */
    private void skipAd() {
        cancelTimers();
        closeAd();
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (adViewListener != null) {
                    adViewListener.onSkip();
                }
            }
        });
    }

    /**
     * No-op for an unbound view; otherwise the ad is told it was closed, and 'close_click' carries
     * the seconds watched.
     */
    private void closeAd() {
        if (ad == null) {
            return;
        }
        if (ad != null) {
            ad.OnAdCloseed();
        }
        //上报跳过事件
        trackEvent("close_click", "" + getSpendTime());
    }

    /**
     * Stops the timers without closing the ad, then leaves replaying to the listener's onReplay.
     */
    private void replayAd() {
        cancelTimers();
        //上报重播事件
        trackEvent("replay_click", "" + getSpendTime());
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (adViewListener != null) {
                    adViewListener.onReplay();
                }
            }
        });
    }

    /**
     * Each stat goes under 'ad_after_patch' with the action, the ad's income type as text, the
     * mode label and an optional extra such as seconds watched.
     */
    private void trackEvent(String action, String extra) {
        if (ad == null) {
            return;
        }
        if (detailMode) {
            StatHelper.reportActionExtEvent(getContext(), "ad_after_patch", action, ad.getIncomeType() + "",
                    "detail", extra);
        } else {
            StatHelper.reportActionExtEvent(getContext(), "ad_after_patch", action, ad.getIncomeType() + "",
                    "list", extra);
        }
    }


    /**
     * Needs a context and a bound ad; 'click' is logged with the seconds watched before the ad
     * handles the tap.
     */
    private void handleClick() {
        if (getContext() == null || ad == null) {
            return;
        }
        trackEvent("click", "" + getSpendTime());
        //广告点击
        openClickAd();
    }


    private void openClickAd() {
        if (ad != null) {
            // The cast requires this view to sit in an Activity context.
            ad.OnAdClick((Activity) getContext(), this);
        }
    }


    /**
     * Does nothing for an empty URL or when no ad is bound; otherwise opens WebViewActivity with
     * the URL and the ad title.
     */
    private void openWebPage(String url) {
        if (TextUtils.isEmpty(url) || ad == null) {
            return;
        }
        final Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", ad.getTitle());
        getContext().startActivity(intent);
    }


    /**
     * Finish-button path: stops the timers and posts onClose, without telling the ad or sending a
     * stat.
     */
    private void dismiss() {
        cancelTimers();
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (adViewListener != null) {
                    adViewListener.onClose();
                }
            }
        });
    }

    public void setAdViewListener(PreMovieAdListener listener) {
        adViewListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids other than those listed are ignored.
        final int id = v.getId();
        if (id == R.id.premovie_ad_replay) {
            replayAd();
        } else if (id == R.id.premovie_ad_skip_layout) {
            skipAd();
        } else if (id == R.id.premovie_finish_btn) {
            dismiss();
        } else if (id == R.id.premovie_item || id == R.id.premovie_ad_detail) {
            // A tap on the ad or on the action button ends the ad as if time ran out, then counts
            // and opens the click.
            cancelTimers();
            notifyFinish();
            handleClick();
        }
    }

    /**
     * 获取播放当前广告的秒数
     */
    private long getSpendTime() {
        // Whole seconds since bind, truncated: 4700 ms elapsed gives 4.
        if (startTime <= 0) {
            return 0;
        }
        return (System.currentTimeMillis() - startTime) / 1000;
    }
}
