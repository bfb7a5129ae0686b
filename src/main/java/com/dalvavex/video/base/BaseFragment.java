/*
 * Tracks when the page is entered and left, and hands both events to the stat helpers under the
 * subclass's page id. For ordinary fragments onResume and onPause drive enter and leave, while for
 * ViewPager pages setUserVisibleHint drives them. A fragment that hosts its own ViewPager children
 * opts out of both. The isEnter flag pairs every enter with at most one leave, so repeated
 * callbacks send nothing twice.
 */
package com.dalvavex.video.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.Logger2;
import com.qihoo.quickvideo.report.QHStatAgent;

/**
 * Fragment 基类
 * fragmentActivity 使用
 */
public abstract class BaseFragment extends Fragment {
    private static String TAG = "BaseFragment";
    protected boolean isCreated = false;
    protected boolean isVisible = false;
    /**
     * True between an onEnter that did its work and the next onLeave that did its work.
     */
    protected boolean isEnter = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Logger2.isDebugEnabled()) {
            Logger2.debug(TAG, "speedUp onCreate " + this);
        }
        isCreated = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Logger2.isDebugEnabled()) {
            Logger2.debug(TAG, "speedUp onAttach " + this);
        }
    }

    @Override
    public void onPause() {
        // A ViewPager child that is not the current page skips onLeave here, since it was already
        // left when setUserVisibleHint(false) arrived.
        if (!hasViewPagerChild() && (!isViewPagerChild() || isVisible)) { // 有ViewPager的child则在需要知道visible（getUserVisibleHint()）的时候，再自行处理

            onLeave();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasViewPagerChild() && (!isViewPagerChild() || isVisible)) { // 有ViewPager的child则在需要知道visible（getUserVisibleHint()）的时候，再自行处理
            onEnter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.debug(TAG, "speedUp setUserVisibleHint " + this + " isVisibleToUser = " + isVisibleToUser);
        // Stored so that onResume and onPause of a ViewPager child act only while it is the
        // visible page.
        BaseFragment.this.isVisible = isVisibleToUser;
        if (!hasViewPagerChild()) { // child没子viewpager
            if (isVisibleToUser) {
                onEnter();
            } else {
                onLeave();
            }
        }
    }

    /**
     * An empty page id makes this a no-op. Before a context is attached, the page id still becomes
     * the stat channel but the stat agent call is skipped.
     */
    protected void onEnter() {
        if (!isEnter && !TextUtils.isEmpty(getPageId())) {
            isEnter = true;
            Logger2.debug(TAG, "onEnter getPageId " + getPageId());
            if (null != getContext()) {
                QHStatAgent.onPageStart(getContext(), getPageId());
            }
            StatHelper.setChannel(getPageId());
        }
    }


    public void onLeave() {
        if (isEnter && !TextUtils.isEmpty(getPageId())) {
            isEnter = false;
            Logger2.debug(TAG, "onLeave getPageId " + getPageId());
            if (null != getContext()) {
                QHStatAgent.onPageEnd(getContext(), getPageId());
                StatHelper.sendEvent(getContext(), getPageId());
            }
        }
    }

    /**
     * Subclasses that host their own ViewPager children return true, and then none of the
     * lifecycle or visibility callbacks here enter or leave the page.
     */
    protected boolean hasViewPagerChild() { // 默认children没有viewpager
        return false;
    }

    /**
     * Is this fragment a viewpager child fragment
     */
    protected abstract boolean isViewPagerChild();

    /**
     * Return pageId to stat
     */
    protected abstract String getPageId();

    /**
     * Fragment 是否创建
     */
    public boolean isCreated() {
        return isCreated;
    }
}
