/*
 * Adds loader-driven status handling to the multi-tab base. An overlay with loading, retry and
 * no-content views covers the pager while the loader is empty, and the pager shows once there is
 * data. Loads start from onResume, setUserVisibleHint, the retry button and network reconnects,
 * and each goes through loadData and then refresh, which picks the visible views from the loader's
 * state. The overlay is rebuilt for each view. The loader is kept across view rebuilds, since
 * onDestroyView cancels it but does not clear it.
 */
package com.dalvavex.video.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvavex.net.NetworkStatusManager;
import com.dalvavex.net.NetworkStatusManager.NetworkStatusListener;
import com.dalvavex.video.R;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.widget.NoSaveStateFrameLayout;

/**
 * 多Tab的ViewPager，数据加载的Base Fragment
 */
public abstract class MultiTabDataLoadFragment extends MultiTabBaseFragment implements View.OnClickListener, NetworkStatusListener
{
	private static final String TAG = "MultiTabDataLoadFragment";

	/**
	 * 列表刷新显示容器
	 * */
	protected View mRefreshRoot;
	
	/**
	 *  显示列表，加载，空，重试内容等状态的容器
	 *  */
	protected View mRefreshView;
	
	protected DataLoader loader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Paired with unregister in onDestroyView; while registered, a reconnect retries a failed
		// load.
		NetworkStatusManager.getInstance().register(this);

		// mRoot is wrapped in a NoSaveStateFrameLayout whenever it is non-null, and that wrapper
		// becomes getView().
		View v =  (mRoot instanceof View) ? NoSaveStateFrameLayout.wrap(mRoot) : mRoot;

		return v;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		if (mRefreshRoot == null)
		{
			mRefreshRoot = LayoutInflater.from(getActivity()).inflate(R.layout.common_refresh_root, null);

			mRefreshView = mRefreshRoot.findViewById(R.id.refresh_layout);

			mRefreshRoot.findViewById(R.id.common_retry_btn).setOnClickListener(this);
			if(mRefreshRoot != null) {
				// Before any load, the overlay starts on the home loading view rather than the
				// plain loading view.
				showView(mRefreshView.findViewById(R.id.common_loading_home), true);
				showView(mRefreshView.findViewById(R.id.common_loading), false);
			}
		}

		View root = getView();
		if (root instanceof ViewGroup)
		{
			final ViewGroup rootV = (ViewGroup)root;

			// When the layout has a tab_layout, the overlay goes into its parent below it, so the
			// tabs stay visible while the overlay covers the content. The RelativeLayout params
			// rely on that parent applying the BELOW rule. Otherwise the overlay covers the whole
			// root at full size.
			View tabLayout = root.findViewById(R.id.tab_layout);
			if(tabLayout != null) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.BELOW, R.id.tab_layout);
				((ViewGroup) tabLayout.getParent()).addView(mRefreshRoot, lp);
			}else{
				rootV.addView(mRefreshRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (loader == null)
		{
			loader = onCreateDataLoader();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (getUserVisibleHint())
		{
			loadDataIfEmpty();
		}
	}

	/**
	 * 当视图可见或不可见时会触发
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			if (loader != null && getView() != null)
			{
				loadDataIfEmpty();
			}
		}
	}

	@Override
	public void onDestroyView()
	{

		if (loader != null)
		{
			loader.cancel();
		}

		NetworkStatusManager.getInstance().unregister(this);
		// Cleared so the next onViewCreated inflates a fresh overlay instead of re-adding one that
		// is still attached to the old view.
		mRefreshRoot = null;

		super.onDestroyView();
	}

	/**
	 * An empty loader that is not loading has its state reset and loads; a missing loader, or one
	 * with content, only redraws through refresh(true); an empty loader that is already loading
	 * does nothing.
	 */
	protected void loadDataIfEmpty()
	{
		// 加载状态：1 可加载，2 失败，3 加载中
		if (loader != null && loader.isEmpty() && loader.getLoadState() != DataLoader.LOAD_STATE_LOADING)
		{
			// 如果当前没有内容，就进行一次加载
			loader.setLoadState(DataLoader.LOAD_STATE_NORMAL);

			loadData();
		}
		else if (loader == null || !loader.isEmpty())
		{
			refresh(true);
		}
	}

	private void loadDataIfFailed()
	{
		if (loader != null && loader.getLoadState() == DataLoader.LOAD_STATE_FAILED)
		{
			loadData();
		}
	}

	protected abstract DataLoader onCreateDataLoader();
	
	protected void refresh(boolean isDefault)
	{
		// With no loader, only the subclass's pager refresh runs, and only when isDefault is true.
		if(loader == null){
			if(isDefault){
				refreshViewpager();
			}
			return;
		}

		int loadState = loader.getLoadState();
		boolean isEmpty = isDataEmpty();
		
		boolean isLoading = loadState == DataLoader.LOAD_STATE_LOADING;
		boolean isEmptyRetry = loadState == DataLoader.LOAD_STATE_FAILED;
		
		// The status children are updated only while the loader is empty; with data the whole
		// overlay is hidden, so their old state does not matter. An empty, failed loader shows
		// retry; a normal or finished one shows no content.
		if (mRefreshView != null && isEmpty)
		{
			showView(mRefreshView.findViewById(R.id.common_loading_home), isLoading);
			showView(mRefreshView.findViewById(R.id.common_loading), false);
			showView(mRefreshView.findViewById(R.id.common_retry), isEmptyRetry);
			showView(mRefreshView.findViewById(R.id.common_no_content), !isLoading && !isEmptyRetry);
		}

		showView(mRefreshView, isEmpty);
		showView(mViewPager, !isEmpty);

		// loadData passes false, so starting a load never triggers refreshViewpager.
		if(isDefault){
			refreshViewpager();
		}
	}

	protected abstract void refreshViewpager();

	private boolean isDataEmpty()
	{
		boolean isEmpty = loader.isEmpty();
		return isEmpty;
	}

	protected void showView(View view, boolean b)
	{
		if (view != null)
		{
			view.setVisibility(b ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.common_retry_btn)
		{
			loadData();
		}
	}
	
	protected void loadData()
	{
		if (loader != null)
		{
			loader.loadData();
		}
		refresh(false);
	}
	
	@Override
	public void onNetworkStatusChanged(boolean connected)
	{
		if (connected)
		{
			loadDataIfFailed();
		}
	}
}
