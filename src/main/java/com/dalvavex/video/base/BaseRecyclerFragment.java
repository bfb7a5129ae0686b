/*
 * Shows a RecyclerView list driven by a DataLoader, with a full-size status overlay for the
 * loading, retry and empty states, and a footer for paging progress, end text and retry.
 * onCreateView builds the list and footer, onViewCreated adds the overlay over the root view, and
 * onActivityCreated creates the loader, which outlives the views. Loads start from onResume,
 * setUserVisibleHint, scrolling to the last item, retry clicks and network reconnects. Each goes
 * through loadData, which starts the loader and then calls refresh, so refreshViews can pick the
 * visible views from the loader's state and emptiness. onDestroyView cancels pending work and
 * drops the view references.
 */
package com.dalvavex.video.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.dalvavex.net.NetworkStatusManager;
import com.dalvavex.net.NetworkStatusManager.NetworkStatusListener;
import com.dalvavex.utils.thread.BackgroundExecutor;
import com.dalvavex.video.R;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.image.RecyclerScrollPauseListener;
import com.dalvavex.video.widget.NoSaveStateFrameLayout;

import java.lang.ref.WeakReference;

/**
 * RecyclerView的基础Fragment
 */
public abstract class BaseRecyclerFragment extends BaseFragment implements View.OnClickListener, NetworkStatusListener
{
	/**
	 * The view returned from onCreateView: either the subclass's createContentView result or the
	 * list wrapped in a NoSaveStateFrameLayout.
	 */
	protected ViewGroup contentView;

	/**
	 * 列表刷新显示容器
	 * */
	protected View refreshRoot;

	/**
	 *  显示列表，加载，空，重试内容等状态的容器
	 *  */
	protected View refreshLayout;

	/**
	 *  真正显示内容的布局
	 *  */
	protected ViewGroup contentContainer;
	
	/**
	 * Inflated hidden; refreshViews shows it only once the loader has content. Subclasses place it
	 * in the list through attachFooter.
	 */
	protected View footerView;

	protected RecyclerView recyclerView;

    /**
     * Kept so that onDestroyView can detach the same instance it added.
     */
    private RecyclerScrollPauseListener scrollListener;

	/**
	 * Created once in onActivityCreated and not cleared in onDestroyView, so loaded data and load
	 * state carry over when the view is rebuilt.
	 */
	protected DataLoader dataLoader;

	protected RecyclerView createRecyclerView()
	{
		// Inflated with no parent, and the result is cast, so the layout's root must be a
		// RecyclerView.
		RecyclerView recyclerView = (RecyclerView)LayoutInflater.from(getActivity()).inflate(R.layout.common_recycler_view, null, false);

		return recyclerView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The list, scroll listener and footer are built only when no list exists; onDestroyView
		// clears recyclerView, so a rebuilt view gets fresh ones.
		if (recyclerView == null)
		{
			recyclerView = createRecyclerView();

            // The WeakScrollListener passed in forwards scroll events to onListScrolled, which
            // drives paging.
            scrollListener = new RecyclerScrollPauseListener(Fresco.getImagePipeline(), false, true, new WeakScrollListener(this));

            recyclerView.addOnScrollListener(scrollListener);

			footerView = inflater.inflate(R.layout.common_list_foot, null);

			footerView.findViewById(R.id.footer_refresh_retry).setOnClickListener(this);
			
			footerView.setVisibility(View.GONE);

			initRecyclerView(recyclerView);

			attachFooter(recyclerView, footerView);
		}

		contentView = createContentView();
		if(contentView == null){
			// With no custom content view, contentContainer is wrapped if a subclass set one;
			// otherwise the bare list is wrapped.
			View contentChildView = contentContainer == null ? recyclerView : contentContainer;
			contentView = NoSaveStateFrameLayout.wrap(contentChildView);
		}

		// Paired with unregister in onDestroyView; while registered, a reconnect retries a failed
		// load.
		NetworkStatusManager.getInstance().register(this);

		return contentView;
	}


	@SuppressLint("InflateParams")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The overlay is inflated only once per view lifetime; onDestroyView clears refreshRoot,
		// so the next view gets a new one.
		if (refreshRoot == null)
		{
			refreshRoot = LayoutInflater.from(getActivity()).inflate(R.layout.common_refresh_root, null);

			refreshLayout = refreshRoot.findViewById(R.id.refresh_layout);

			refreshRoot.findViewById(R.id.common_retry_btn).setOnClickListener(this);
		}

		View root = getRootView();
		if (root instanceof ViewGroup)
		{
			final ViewGroup rootView = (ViewGroup)root;
			// Added last at match-parent size (-1), so in the root container it sits above the
			// list; refreshViews hides it when there is content.
			rootView.addView(refreshRoot, new ViewGroup.LayoutParams(-1, -1));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (dataLoader == null)
		{
			dataLoader = createDataLoader();
		}
	}
	
	/**
	 * There are three outcomes. An empty loader that is not loading has its state reset to normal
	 * and loads. A missing loader, or one holding content, only redraws through refresh(true). An
	 * empty loader that is already loading does nothing, so a second request is not started.
	 */
	protected void loadDataIfEmpty()
	{
		// 加载状态：1 可加载，2 失败，3 加载中，4 全部加载完
		if (dataLoader != null && dataLoader.isEmpty() && dataLoader.getLoadState() != DataLoader.LOAD_STATE_LOADING)
		{
			// 如果当前没有内容，就进行一次加载
			dataLoader.setLoadState(DataLoader.LOAD_STATE_NORMAL);

			loadData();
		}
		else if (dataLoader == null || !dataLoader.isEmpty())
		{
			// 如果当前有内容，就进行一次数据刷新
			refresh(true);
		}
	}

	/**
	 * Used by onNetworkStatusChanged; only a failed loader is retried, so a reconnect never
	 * interrupts a running or finished load.
	 */
	private void reloadIfFailed()
	{
		if (dataLoader != null && dataLoader.getLoadState() == DataLoader.LOAD_STATE_FAILED)
		{
			loadData();
		}
	}
	
	protected boolean shouldReloadOnResume()
	{
		return false;
	}
	
	protected void onBeforeReload()
	{
		
	}
	
	protected void onAfterReload()
	{
		
	}
	
	/**
	 * Unlike loadDataIfEmpty, this loads even when content exists. The hooks run first, then the
	 * state is reset so that a finished loader can load again. Nothing happens while a load is
	 * running.
	 */
	private void reloadData()
	{
		if (dataLoader != null && dataLoader.getLoadState() != DataLoader.LOAD_STATE_LOADING)
		{
			onBeforeReload();
			onAfterReload();
			dataLoader.setLoadState(DataLoader.LOAD_STATE_NORMAL);
			loadData();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Pages that are not visible to the user skip loading here; setUserVisibleHint starts the
		// load when they become visible.
		if (getUserVisibleHint())
		{
			if (shouldReloadOnResume())
			{
				reloadData();
			}
			else
			{
				loadDataIfEmpty();
			}
		}
	}

	@Override
    public void onPause()
    {
        // Fresco's image pipeline is resumed on a background thread as the page pauses, so it is
        // not left paused once this page stops receiving scroll events.
        BackgroundExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Fresco.getImagePipeline().resume();
            }
        });

        super.onPause();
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
			// This hint can arrive before the view or loader exists; in that case onResume does
			// the first load instead.
			if (dataLoader != null && getView() != null)
			{
				loadDataIfEmpty();
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		// Loads and requests are cancelled and the listener is detached before releaseResources
		// runs. The view fields are cleared only after it, so subclasses can still reach them
		// there.
		if (dataLoader != null)
		{
			dataLoader.cancel();
		}
		HttpClient.cancelRequests(this);

        recyclerView.removeOnScrollListener(scrollListener);

		releaseResources();

		refreshRoot = null;
		recyclerView = null;
		refreshLayout = null;
		footerView = null;

		NetworkStatusManager.getInstance().unregister(this);

		super.onDestroyView();
	}

	protected void refresh(boolean isDefault)
	{
		refreshViews(isDefault, dataLoader);
	}

	/**
	 * isDefault also lets the subclass redraw its content through refreshContent; loadData passes
	 * false, so starting a load only updates the status views.
	 */
	protected void refreshViews(boolean isDefault, DataLoader dataLoader)
	{
		if (isDefault)
		{
			refreshContent();
		}

		if (dataLoader == null)
		{
			return;
		}

		int loadState = dataLoader.getLoadState();
		boolean isEmpty = dataLoader.isEmpty();

		boolean isLoading = loadState == DataLoader.LOAD_STATE_LOADING;
		boolean isEmptyRetry = loadState == DataLoader.LOAD_STATE_FAILED;
		boolean isEnd = loadState == DataLoader.LOAD_STATE_FINISHED;

		if (refreshLayout != null && footerView != null)
		{
			// With no content, the overlay shows exactly one of loading, retry or no content. For
			// example, a failed state shows only retry, and a normal or finished state shows no
			// content.
			if (isEmpty)
			{
				showView(refreshLayout.findViewById(R.id.common_loading), isLoading);
				showView(refreshLayout.findViewById(R.id.common_retry), isEmptyRetry);
				showView(refreshLayout.findViewById(R.id.common_no_content), !isLoading && !isEmptyRetry);
			}
			else
			{
				// With content, the overlay children are hidden and the footer takes over; its
				// progress shows unless the loader is finished or failed.
				showView(refreshLayout.findViewById(R.id.common_loading), false);
				showView(refreshLayout.findViewById(R.id.common_retry), false);
				showView(refreshLayout.findViewById(R.id.common_no_content), false);

				showView(footerView.findViewById(R.id.RefreshProgress), !isEnd && !isEmptyRetry);

				TextView footerEnd = (TextView)footerView.findViewById(R.id.footer_end);
				if(isEnd && shouldShowFooterEnd()) {
					showView(footerEnd, true);
					// The parity of the current time in milliseconds picks one of the two end
					// strings, so the text varies between refreshes.
					footerEnd.setText(getResources().getString((System.currentTimeMillis() % 2 == 0) ? R.string.footer_end_1 : R.string.footer_end_2));
				}else{
					showView(footerEnd, false);
				}

				showView(footerView.findViewById(R.id.footer_refresh_retry), isEmptyRetry);
			}
		}

		// These run even when refreshLayout or footerView is null, since showView skips null
		// views.
		showView(refreshLayout, isEmpty);
		showView(getListView(), !isEmpty);
		showView(footerView, !isEmpty);
	}

	protected View getListView()
	{
		return recyclerView;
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
		// The footer retry goes through retryLoad so subclasses can change it; the overlay retry
		// button loads directly.
		int id = v.getId();
		if (id == R.id.footer_refresh_retry)
		{
			retryLoad();
		}
		else if (id == R.id.common_retry_btn)
		{
			loadData();
		}
	}

	protected void loadData()
	{
		if (dataLoader != null)
		{
			dataLoader.loadData();
		}
		// Called even without a loader; refreshViews then returns at once, since isDefault is
		// false here.
		refresh(false);
	}

	protected void retryLoad()
	{
		loadData();
	}

    /**
     * Holds the fragment weakly, so the listener attached to the list does not keep the fragment
     * reachable; events are dropped once the fragment is collected.
     */
    private static class WeakScrollListener extends RecyclerView.OnScrollListener
    {
        private WeakReference<BaseRecyclerFragment> fragmentRef;

        public WeakScrollListener(BaseRecyclerFragment fragment)
        {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);

            if (fragmentRef.get() != null)
            {
                fragmentRef.get().onListScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            if (fragmentRef.get() != null)
            {
                fragmentRef.get().onListScrolled(recyclerView, dx, dy);
            }
        }
    }

    public void onListScrollStateChanged(RecyclerView recyclerView, int scrollState)
    {

    }

    public void onListScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        // Works out the first and last visible adapter positions for the three standard layout
        // managers. Any other manager leaves both at 0, which never matches the last index,
        // because lists of one item or fewer return early.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount <= 1)
        {
	        return;
        }

	    int firstVisibleItem = 0;
		int lastVisibleItem = 0;

	    if (layoutManager instanceof GridLayoutManager)
	    {
		    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
		    firstVisibleItem = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
		    lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
		    // When no item is fully visible (NO_POSITION), the last partly visible item is used,
		    // for example when a single tall row fills the screen.
		    if (lastVisibleItem == RecyclerView.NO_POSITION)
		    {
			    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
		    }
	    }
	    else if (layoutManager instanceof LinearLayoutManager)
	    {
		    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
		    firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
		    lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
		    if (lastVisibleItem == RecyclerView.NO_POSITION)
		    {
			    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
		    }
	    }
	    else if (layoutManager instanceof StaggeredGridLayoutManager)
	    {
		    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
		    // Each span reports its own last fully visible position and the largest one counts;
		    // for example, spans at 18 and 19 give 19.
		    int[] lastItemPositions = new int[staggeredGridLayoutManager.getSpanCount()];
		    staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(lastItemPositions);
		    lastVisibleItem = findMax(lastItemPositions);

		    int[] firstItemPositions = new int[staggeredGridLayoutManager.getSpanCount()];
		    staggeredGridLayoutManager.findFirstVisibleItemPositions(firstItemPositions);
			    firstVisibleItem = firstItemPositions[0];
	    }

		// Only forward scrolling can trigger paging; scrolling back up or left never starts a
		// load.
		if(dy > 0 || dx > 0)
	    {
		    loadMoreIfNeeded(firstVisibleItem, lastVisibleItem, totalItemCount);
        }
    }
	
	/**
	 * Loads the next page when the last item is reached; with 20 items, for example, the last
	 * visible position must be 19. Only the normal state qualifies, so loading, failed and
	 * finished loaders are left alone.
	 */
	protected void loadMoreIfNeeded(int firstVisibleItem, int lastVisibleItem, int totalItemCount)
	{
		if (dataLoader != null && dataLoader.getLoadState() == DataLoader.LOAD_STATE_NORMAL)
		{
			if (lastVisibleItem == totalItemCount - 1)
			{
				loadData();
			}
		}
	}

	/**
	 * Expects at least one entry, since the first one is read before the loop; for example, [4, 9,
	 * 7] gives 9.
	 */
	private int findMax(int[] lastPositions)
	{
		int max = lastPositions[0];
		for (int value : lastPositions)
		{
			if (value > max)
			{
				max = value;
			}
		}
		return max;
	}

	protected abstract void refreshContent();

	protected abstract void initRecyclerView(RecyclerView recyclerView);

	protected void attachFooter(RecyclerView recyclerView, View footerView)
	{

	}

	protected abstract void releaseResources();

	/**
	 * Called once from onActivityCreated. A null result leaves the fragment without loading, and
	 * refreshViews then only redraws the content.
	 */
	protected abstract DataLoader createDataLoader();

	/**
	 * The overlay is added to this view in onViewCreated; by default that is the view returned
	 * from onCreateView.
	 */
	protected View getRootView()
	{
		return getView();
	}

	/**
	 * When true, the footer shows an end text once the loader is finished.
	 */
	protected boolean shouldShowFooterEnd()
	{
		return false;
	}

	@Override
	public void onNetworkStatusChanged(boolean connected)
	{
		if (connected)
		{
			reloadIfFailed();
		}
	}

	protected ViewGroup createContentView()
	{
		return null;
	}

    /**
     * Only the first existing child among the first spanCount children decides; it counts as at
     * the top when its y is at most 0.1 px. With no children the method returns false.
     */
    protected boolean isFirstItemAtTop(RecyclerView recyclerView, int spanCount)
    {
        boolean isVisibleAtTop = false;
        for (int i = 0; i < spanCount; i++)
        {
            if(recyclerView.getChildAt(i) != null)
            {
                isVisibleAtTop = recyclerView.getChildAt(i).getY() <= 0.1f;
                return isVisibleAtTop;
            }
        }
        return false;
    }

    /**
     * True when any of the first spanCount entries is 0. For example, [3, 0] gives true for a
     * spanCount of 2 but false for a spanCount of 1.
     */
    protected boolean hasZeroWithin(int[] positions, int spanCount)
    {
        if (positions == null)
        {
            return false;
        }

        for (int i = 0; i < positions.length; i++)
        {
            if (i < spanCount && positions[i] == 0)
            {
                return true;
            }
        }
        return false;
    }
}
