/*
 * Home tab screen built on the tab category fragment. It adds a search button, a floating image
 * beside the tab strip, and a player view that it owns. The player view is created in onCreate and
 * follows the fragment's resume and pause, and onDestroy passes teardown to the shared player
 * holder. Key presses go to the player, and activity results go on to whichever child page the
 * pager adapter last made primary. initView reads every view from mRoot, so onCreateView inflates
 * it first.
 */
package com.dalvavex.video.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.NumberParser;
import com.dalvavex.utils.Prefs;
import com.dalvavex.video.OnKeyDownListener;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.video.TabCategoryFragment;
import com.dalvavex.video.video.bean.UniqueIdProvider;
import com.dalvavex.video.widget.PagerSlidingTab;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

public class HomeFragment extends TabCategoryFragment implements View.OnClickListener, OnKeyDownListener {

    /**
     * Floating image beside the tab strip. It is hidden when the strip reports reaching its right
     * edge and shown again for any other edge event.
     */
    private ImageView mTabIV;

    /**
     * May be null, so each lifecycle and key method checks it and does nothing with it when it is
     * absent.
     */
    protected PlayerView mPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is only ever set to true here, so after the first creation the read returns
        // true and the write is skipped.
        String PK_UPLOAD_SUCCESS_KEY = "has_upload_pk_success";
        if(!Prefs.getBoolean(PK_UPLOAD_SUCCESS_KEY, false)){
            Prefs.putBoolean(PK_UPLOAD_SUCCESS_KEY, true);
        }

        //初始化播放器
        initPlayer();
    }

    /**
     * Asks the shared holder for a player view keyed by the unique id. It is protected, so
     * subclasses may replace how the player is created.
     */
    protected void initPlayer() {
        mPlayer = PlayerHolder.getInstance().createPlayerView(getContext(), UniqueIdProvider.getUniqueId());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayer != null) {
            // The true argument goes to the player's own onResume and is interpreted there.
            mPlayer.onResume(true);
        }
    }

    @Override
    public void onPause() {
        // The player pauses before the superclass pause runs, the reverse of the order in
        // onResume.
        if (mPlayer != null) {
            mPlayer.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Teardown goes through the holder with this fragment's context rather than through the
        // mPlayer field.
        PlayerHolder.getInstance().destroy(getContext());
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRoot is a superclass field and must be set before initView, which finds all its views
        // through it.
        mRoot = inflater.inflate(R.layout.home_content, container, false);
        initView();
        return mRoot;
    }

    @Override
    public void onClick(View v) {
        // Only the search button is handled here; every other view id goes to super.onClick.
        if (R.id.tab_search == v.getId()) {
            VideoNavigator.openSearch(getActivity());
            StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_search", "entersearch");
        }else {
            super.onClick(v);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // When the helper says tabs are not shown, the whole tab layout is hidden. A layout
        // missing from home_content is tolerated.
        if (!VideoHelper.get().isShowTabUI()) {
            RelativeLayout tabLayout = (RelativeLayout) mRoot.findViewById(R.id.tab_layout);
            if (tabLayout != null) {
                tabLayout.setVisibility(View.GONE);
            }
        }
        mTabIV = (ImageView) mRoot.findViewById(R.id.tab_float);
        mPagerSlidingTab.setTextSize(DensityUtils.dip2px(getContext(), 16.0f));
        mPagerSlidingTab.setSelectedTextColor(NumberParser.getColor(getResources(), R.color.white));
        mPagerSlidingTab.setTextColor(NumberParser.getColor(getResources(), R.color.tab_un_select_color));
        mPagerSlidingTab.setTabScrollToEdgeListener(new PagerSlidingTab.EdgeListener() {
            @Override
            public void onEdgeReached(PagerSlidingTab.EdgeType edge) {
                switch (edge) {
                    case RightEdge:
                        mTabIV.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        mTabIV.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // The search button must exist in home_content, because a null from findViewById would
        // throw here.
        mRoot.findViewById(R.id.tab_search).setOnClickListener(this);
    }

    @Override
    protected Animation getTabAnimation() {
        // The strip slides in from one parent width to the right (start X 1.0 relative to parent)
        // to its laid-out spot, with no vertical motion.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT
                , 1.0f
                , Animation.RELATIVE_TO_PARENT
                ,0.0f
                ,Animation.RELATIVE_TO_PARENT
                ,0.0f
                ,Animation.RELATIVE_TO_PARENT
                ,0.0f);
        // Overshoot tension 1.5 carries the strip slightly past its end point before it settles,
        // over the 800 ms run.
        translateAnimation.setInterpolator(new OvershootInterpolator(1.5f));
        translateAnimation.setDuration(800);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide, the strip is constrained to sit left of the search button. This
                // needs the strip's parent to be a RelativeLayout, or the cast fails.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPagerSlidingTab.getLayoutParams();
                params.addRule(RelativeLayout.LEFT_OF,R.id.tab_search);
                mPagerSlidingTab.setLayoutParams(params);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return translateAnimation;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false when there is no player, and true only when the player consumed the key.
        return mPlayer != null && mPlayer.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the page the adapter last marked primary. Nothing is forwarded
        // before any page has become primary.
        if(mPagerAdapter != null && mPagerAdapter.getCurrentFragment() != null){
            mPagerAdapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
