/*
 * Wraps the content in a ScrollbackLayout after each setContentView and reports page statistics on
 * resume and pause. Subclasses decide through shouldSkipStat and getStatPageId whether page-level
 * events are sent, while the general resume and pause calls to QHStatAgent are always made.
 * onDestroy calls HttpClient.cancelRequests with this activity before notifying the tracker.
 */
package com.dalvavex.video.base;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavex.stat.PageStat;
import com.dalvavex.utils.ActivityTracker;
import com.dalvavex.video.R;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.widget.ScrollbackLayout;
import com.qihoo.quickvideo.report.QHStatAgent;

/**
 * 基本的activity基类，负责滑动返回与页面统计等功能
 */
public abstract class ScrollbackBaseActivity extends FragmentActivity
{
	protected final String logTag = "BaseFragmentActivity";
	
	protected ScrollbackLayout scrollbackLayout;
	private boolean scrollbackEnabled = true;

	/**
	 * The layout is inflated and attached only the first time scrollback is enabled. Disabling
	 * before that creates nothing, and later calls only flip the flag on the existing layout.
	 */
	public void enableScrollback(boolean enable)
	{
		scrollbackEnabled = enable;
		if (scrollbackEnabled)
		{
			if (scrollbackLayout == null)
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				scrollbackLayout = (ScrollbackLayout) inflater.inflate(R.layout.base, null);
				scrollbackLayout.attachToActivity(this);
			}
		}
		if (scrollbackLayout != null)
		{
			scrollbackLayout.setScrollbackEnable(scrollbackEnabled);
		}
	}

	@Override
	protected void onResume()
    {
		super.onResume();
    	reportPageStart();
    }

    @Override
	protected void onPause()
    {
    	super.onPause();
    	reportPageEnd();
    }

	@Override
	protected void onDestroy()
	{
		HttpClient.cancelRequests(this);
		
		super.onDestroy();
		ActivityTracker.onDestroyed(this);
		// Checked after super.onDestroy; only an activity at the root of its task triggers the
		// hook.
		if (isTaskRoot())
		{
			onTaskRootDestroyed();
		}
	}
	
	protected void onTaskRootDestroyed()
	{

	}

	private void reportPageStart()
	{
		boolean isSkipStat = shouldSkipStat();
		if (!isSkipStat)
		{
			// Page start and end events are sent only for a non-empty page id, and only when the
			// subclass does not skip stats.
			if (!TextUtils.isEmpty(getStatPageId()))
			{
				QHStatAgent.onPageStart(this, getStatPageId());
				PageStat.onPageStart(getStatPageId());
			}
		}

		QHStatAgent.onResume(this);
	}

	private void reportPageEnd()
	{
		boolean isSkipStat = shouldSkipStat();
		if (!isSkipStat)
		{
			if (!TextUtils.isEmpty(getStatPageId()))
			{
				PageStat.onPageEnd(this, getStatPageId());
				PageStat.onPageLeave(getStatPageId());
			}
		}

		QHStatAgent.onPause(this);
	}

	protected abstract boolean shouldSkipStat();

	protected abstract String getStatPageId();
	
	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		// Each setContentView reapplies the stored flag, so an earlier enableScrollback(false)
		// keeps scrollback off.
		enableScrollback(scrollbackEnabled);
	}

	@Override
	public void setContentView(View view)
	{
		super.setContentView(view);
		enableScrollback(scrollbackEnabled);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		super.setContentView(view, params);
		enableScrollback(scrollbackEnabled);
	}

	public void addScrollBackExcludeView(View view)
	{
		// These calls are ignored until a ScrollbackLayout exists, so exclusions must be added
		// after setContentView.
		if (scrollbackLayout != null)
		{
			scrollbackLayout.addExcludeView(view);
		}
	}

	public void removeScrollBackExcludeView(View view)
	{
		if (scrollbackLayout != null)
		{
			scrollbackLayout.removeExcludeView(view);
		}
	}
}
