/*
 * Process-wide entry point of the video SDK, reached through the single instance that get()
 * creates on first use. _Init must succeed before the other methods are useful. It copies the
 * caller's options and loads a VideoSetting from JSON, optionally overlaid with a VideoSwitcher.
 * It then starts logging, stats, ads, the player plugins and the local player server in turn. The
 * other methods open the list and search screens or return fragments for them, hold the tab filter
 * and the five income loaders, and release players per activity or, through unInit, all at once.
 */
package com.dalvavex.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.NumberParser;
import com.dalvavex.utils.thread.BackgroundExecutor;
import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.video.base.ProcessManager;
import com.dalvavex.video.base.network.preprocess.HeaderPreprocessor;
import com.dalvavex.video.base.network.preprocess.ParamsPreprocessor;
import com.dalvavex.video.base.network.preprocess.RequestPreprocessor;
import com.dalvavex.video.image.FrescoManager;
import com.dalvavex.video.sdkconfig.JsonVideoSetting;
import com.dalvavex.video.sdkconfig.PlayerViewAdapter;
import com.dalvavex.video.income.AdLoaderManager;
import com.dalvavex.video.income.view.bigimg.BigImageIncomeView;
import com.dalvavex.video.player.PlayerConfig;
import com.dalvavex.video.player.PlayerPluginLoader;
import com.dalvavex.video.sdk.CategoryInfoBase;
import com.dalvavex.video.sdk.IncomeLoader;
import com.dalvavex.video.sdk.VideoAkAD;
import com.dalvavex.video.sdk.VideoOption;
import com.dalvavex.video.sdk.VideoSwitcher;
import com.dalvavex.video.sdk.VideoTabFragement;
import com.dalvavex.video.sdk.listener.AdViewListener;
import com.dalvavex.video.sdk.listener.FragmentLifeCycle;
import com.dalvavex.video.sdk.listener.PlayerControler;
import com.dalvavex.video.sdk.listener.VideoPlayListener;
import com.dalvavex.video.search.SearchActivity;
import com.dalvavex.video.startup.StartupTask;
import com.dalvavex.video.video.TabStateStore;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.videodetails.ui.fragment.VideoHistoryStack;
import com.dalvavex.video.widget.video.VideoStatHelper;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.videocloud.QHVCPlayerPlugin;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

public class VideoHelper {
    /**
     * Set by _Init even when the settings then fail to load; the getters below that check for null
     * return null before any _Init call.
     */
    private VideoOption mVideoOption;

    /**
     * Guards _Init so only the first successful call runs the setup; a failed call leaves it false
     * so a later call tries again.
     */
    private boolean mIsInit = false;
    private VideoSetting mSetting;
    private String sVer = "1.1.0.2018051612";

    public VideoSetting getSetting(){
        return mSetting;
    }
    public VideoOption getVideoOption(){
        return mVideoOption;
    }

    private VideoHelper()
    {
        // Each new instance starts from exactly these two preprocessors, the params one registered
        // before the header one.
        RequestPreprocessor.getInstance().reset();

        RequestPreprocessor.getInstance().register(new ParamsPreprocessor());
        RequestPreprocessor.getInstance().register(new HeaderPreprocessor());
    }

    private static VideoHelper _inst = null;
    public static VideoHelper get(){
        if (null == _inst){
            _inst = new VideoHelper();
        }
        return _inst;
    }
    public String getVersion()
    {
        return sVer;
    }

    public boolean Init(final Context context, String jsonPath, VideoOption op){
        return _Init( context,  jsonPath,  null,   op);
    }
    public boolean Init(Context context, VideoSwitcher setting, VideoOption op){
        return _Init( context,  "",  setting,   op);
    }
    private boolean _Init(final Context context, String jsonPath, VideoSwitcher setting, VideoOption op){

        if(null == context){
            return false;
        }

        // After a success, repeat calls return true at once and ignore their new arguments,
        // including a different VideoOption.
        if (mIsInit) {
            return true;
        }

        // keep a copy of the caller's options
        mVideoOption = new VideoOption(op);
        mSetting = JsonVideoSetting.load(context, jsonPath);
        // A load failure returns false before any subsystem is started.
        if(null ==  mSetting){
            return false;
        }
        // A non-null switcher is applied on top of the settings just loaded from JSON.
        if(null != setting){
            mSetting.Init(setting);
        }

        // The context holder must be set before setLogEnable, because Logger2.init reads the
        // context back from it.
        AppContextHolder.setContext(context);
        setLogEnable(mSetting.UseLogCatLog,  mSetting.UseFileLog);
        NumberParser.setExecutor(new BackgroundExecutor.Default());
        // The AB-test setup runs on a background executor and nothing here waits for it, so _Init
        // may return before it finishes.
        BackgroundExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                preloadOnBackgroundThread(context);
            }
        });
        StatHelper.init(context,mSetting.GetAppid());
        VideoAkAD.Init(context, mSetting.Debugmodel , mSetting.Debugmodel );
        AdLoaderManager.loadVideoListAds();
        ProcessManager.init(context);

        // UseNbPlayer chooses between loading the player plugins and marking the default QHVC
        // plugin as not installed.
        if (mSetting.UseNbPlayer) {
            PlayerPluginLoader.initPlugins(context);
        } else {
            QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false);
        }

        // 初始化播放器
        PlayerView.SetDebugModel(mSetting.Debugmodel);
        PlayerConfig.startLocalServer();
        StartupTask.run();
        // Set only after every step, so an exception in any earlier step leaves the helper
        // uninitialized and a later call reruns the whole setup.
        mIsInit = true;
        return true;
    }

    /**
     * Returns false if _Init never succeeded; otherwise destroys every player, clears the video
     * history and image memory caches, and flushes the pending play stats.
     */
    public boolean unInit()
    {
        if (!mIsInit) {
            return false;
        }
        PlayerHolder.getInstance().destroyAll();
        VideoHistoryStack.clear();
        TabStateStore.refreshUrl();
        FrescoManager.clearMemoryCaches();
        VideoStatHelper.flushPlayStats(AppContextHolder.getContext());
        return true;
    }

    public void clearImageCache() {
        FrescoManager.clearMemoryCaches();
    }

    public AdViewListener getmDetailimgAd(){
        // Creates the BigImageIncomeView lazily and stores it in the shared options, so every
        // later call returns the same listener.
        if (mVideoOption.bigImgListener == null){
            mVideoOption.bigImgListener = new BigImageIncomeView();
        }
        return mVideoOption.bigImgListener;
    }

    public FragmentLifeCycle GetDetailFragmentLifeCycle()
    {
        if (mVideoOption != null) {
            return mVideoOption.DetailFragmentListener;
        }
        else{
            return null;
        }
    }
    public VideoPlayListener getPlayListener()
    {
        if (mVideoOption != null) {
            return mVideoOption.playCtrlListener;
        }
        else{
            return null;
        }
    }

    /**
     * Wraps the activity's current PlayerView in a new adapter on each call; returns null when the
     * activity is null or has no player.
     */
    public PlayerControler getPlayerControler(Activity activity)
    {
        if(null == activity){
            return null;
        }
        PlayerView     mVideoView  =   PlayerHolder.getInstance().getPlayerView(activity);
        if(null == mVideoView){
            return null;
        }
        return new PlayerViewAdapter(mVideoView);
    }

    /**
     * Logger2 is configured first, and the library Logger is switched on only when Logger2 reports
     * it is enabled; otherwise that logger's state is left unchanged.
     */
    private void setLogEnable(boolean logEnabled, Boolean logfileEnable) {
        Logger2.setEnabled(logEnabled, logfileEnable);
        Logger2.init(AppContextHolder.getContext());
        if (Logger2.isEnabled()) {
            Logger.enable();
        }
    }

    protected void preloadOnBackgroundThread(final Context context) {
        StatHelper.initAbTest(context);
    }

    private List<Integer> mVideoTabFilter;

    public void SetVideoTabFilter(List<Integer> filter)
    {
        // A non-empty filter is copied, so later edits by the caller don't reach it; null or empty
        // clears it. isShowTabUI then shows tabs for null and for two or more ids, so [3] hides
        // the tab UI and [3, 5] shows it.
        if (null != filter && filter.size() > 0) {
            mVideoTabFilter = new ArrayList<Integer>(filter);
        } else {
            mVideoTabFilter = null;
        }
    }

    private void showMainActivity(Activity cur, Intent intent)
    {
        // A null intent becomes an empty one; a given intent is retargeted to MainActivity with
        // its extras kept.
        if (null == intent) {
            intent = new Intent();
        }

        intent.setClass(cur, MainActivity.class);
        cur.startActivity(intent);
        // Zero animation resources make the switch to MainActivity instant.
        cur.overridePendingTransition(0, 0);
    }

    /**
     * 外部显示视频界面
     */
    public  void showVideoListActivity(List<Integer> filter, Activity cur, Intent intent)
    {
        SetVideoTabFilter(filter);
        showMainActivity(cur, intent);
    }

    public void showVideoSearchActivity(Activity cur, Intent intent) {
        if (null == intent) {
            intent = new Intent();
        }

        intent.setClass(cur, SearchActivity.class);
        cur.startActivity(intent);
    }

    public Fragment GetVideoFragment(final List<Integer> filter)
    {
        SetVideoTabFilter(filter);
        // The filter goes into shared helper state, not into the fragment, so a later call with
        // another filter replaces it for every reader of GetVideoTabFilter.
        return new VideoTabFragement();
    }

    /**
     * 外部页面销毁时请主动调用，释放该页面的播放器
     */
    public void OnActivityDestroy(Activity act )
    {
        if(null != act){
            PlayerHolder.getInstance().destroy(act);
        }
    }

    /**
     * Calling this hands the back press to the player; returns true when there is no player or the
     * player did not consume the press, so the host may go back.
     */
    public boolean isCanBack(Activity activity) {
        PlayerView     mVideoView  =   PlayerHolder.getInstance().getPlayerView(activity);
        return mVideoView == null || !mVideoView.onBackPressed();
    }

    private List<IncomeLoader> incomeLoaders = new ArrayList<>();

    public Fragment GetVideoFragment( CategoryInfoBase categoryinfo ){

        // categoryinfo must be non-null; its id and name are passed through with the other
        // arguments fixed.
        return VideoListFragment.newInstance(categoryinfo.mId, categoryinfo.name, 1, 0, null );
    }

    public List<Integer> GetVideoTabFilter()
    {
        return mVideoTabFilter;
    }

    public boolean isShowTabUI() {
        return mVideoTabFilter == null || mVideoTabFilter.size() > 1;
    }

    /**
     * 按顺序保存五个广告加载器
     */
    public void setIncomeLoader(IncomeLoader first, IncomeLoader second,
                                IncomeLoader third, IncomeLoader fourth,
                                IncomeLoader fifth) {
        if (incomeLoaders == null) {
            return;
        }
        // Replaces any earlier loaders, stored in argument order; nulls are stored as given, so
        // the list always holds exactly five entries.
        if (!incomeLoaders.isEmpty()) {
            incomeLoaders.clear();
        }
        incomeLoaders.add(first);
        incomeLoaders.add(second);
        incomeLoaders.add(third);
        incomeLoaders.add(fourth);
        incomeLoaders.add(fifth);
    }

    public List<IncomeLoader> getIncomeLoader() {
        // Returns the live field, so callers see later setIncomeLoader changes.
        return incomeLoaders;
    }
}
