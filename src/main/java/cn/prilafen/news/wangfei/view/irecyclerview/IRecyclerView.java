/*
 * Wraps the adapter passed to setIAdapter in an outer adapter. Its first row is a FrameLayout
 * holding the refresh header view and its last row is the LoadMoreFooterView, so wrapped position
 * p appears at list position p + 1. The container starts at height 0. While the list is at its
 * top, a pull grows the container by half the finger's downward travel. On release the container
 * either collapses or, if pulled past the header's own height, calls setRefreshing(true);
 * setRefreshing(false) closes it again. A scroll listener calls the load-more listener when a
 * downward scroll leaves no room below.
 */
package cn.prilafen.news.wangfei.view.irecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.prilafen.news.wangfei.widget.LoadMoreFooterView;

/**
 * A RecyclerView with pull-to-refresh and load-more: the adapter set by setIAdapter is shown between a
 * refresh header row (its height follows the pull; released past the header's own height it refreshes)
 * and a LoadMoreFooterView row. Scrolling down to the end calls the load-more listener.
 */
public class IRecyclerView extends RecyclerView {
    /**
     * Set at the lowest int values so they stay apart from the wrapped adapter's own view types,
     * which getItemViewType passes through unchanged.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 1;

    private final FrameLayout mRefreshHeaderContainer;
    private final LoadMoreFooterView mLoadMoreFooterView;
    private View mRefreshHeaderView;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mRefreshing;
    private float mLastY;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeaderContainer = new FrameLayout(context);
        // Height 0 keeps the header row invisible until a pull or setRefreshing changes it through
        // setHeaderHeight.
        mRefreshHeaderContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mLoadMoreFooterView = new LoadMoreFooterView(context);
        mLoadMoreFooterView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on each downward scroll step that ends with no room below, so it can be
                // called more than once for one end of the list. The footer's status is left to
                // the listener.
                if (dy > 0 && mOnLoadMoreListener != null && !recyclerView.canScrollVertically(1)) {
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public View getLoadMoreFooterView() {
        return mLoadMoreFooterView;
    }

    public void setRefreshHeaderView(View refreshHeaderView) {
        // The container holds one header view at a time; a new one replaces the old.
        mRefreshHeaderContainer.removeAllViews();
        mRefreshHeaderView = refreshHeaderView;
        mRefreshHeaderContainer.addView(refreshHeaderView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /** true opens the header and calls the refresh listener; false closes the header. */
    public void setRefreshing(boolean refreshing) {
        // Passing true while already refreshing does nothing, so the listener is not called twice.
        // Passing false always closes the header, even if it is already closed.
        if (refreshing && !mRefreshing) {
            mRefreshing = true;
            // Opens the header to its full height as worked out by headerTargetHeight.
            setHeaderHeight(headerTargetHeight());
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh();
            }
        } else if (!refreshing) {
            mRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void setIAdapter(final Adapter adapter) {
        // Every change in the wrapped adapter is forwarded as a full refresh of the outer adapter.
        // Outer positions are shifted by one, and the ranges are not translated.
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        });
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public int getItemCount() {
                // Adds two rows: the header at 0 and the footer at the end. With 3 wrapped items
                // the count is 5: position 0 is the header, 4 is the footer, and 1 to 3 map to
                // wrapped positions 0 to 2.
                return adapter.getItemCount() + 2;
            }

            @Override
            public int getItemViewType(int position) {
                if (position == 0) {
                    return TYPE_REFRESH_HEADER;
                }
                if (position == getItemCount() - 1) {
                    return TYPE_LOAD_MORE_FOOTER;
                }
                return adapter.getItemViewType(position - 1);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == TYPE_REFRESH_HEADER || viewType == TYPE_LOAD_MORE_FOOTER) {
                    // The header container and the footer are single views made in the
                    // constructor. A view can have only one parent, so each is detached from any
                    // earlier parent before a new holder takes it.
                    View view = viewType == TYPE_REFRESH_HEADER ? mRefreshHeaderContainer : mLoadMoreFooterView;
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    return new ViewHolder(view) {
                    };
                }
                ViewHolder holder = adapter.onCreateViewHolder(parent, viewType);
                if (holder.itemView.getLayoutParams() == null) { // rows inflated without a parent span the list
                    holder.itemView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return holder;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                int type = getItemViewType(position);
                // The header and footer carry no data; only wrapped rows are bound, at position
                // minus one.
                if (type != TYPE_REFRESH_HEADER && type != TYPE_LOAD_MORE_FOOTER) {
                    adapter.onBindViewHolder(holder, position - 1);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The down event is recorded here because, when a child takes it, onTouchEvent never sees
        // it, and the later move deltas need its Y.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = e.getY();
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Without a refresh listener, or while a refresh is showing, there is no pull handling and
        // the list scrolls normally.
        if (mOnRefreshListener != null && !mRefreshing) {
            int height = mRefreshHeaderContainer.getLayoutParams().height;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = e.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = e.getY() - mLastY;
                    mLastY = e.getY();
                    // The pull works only at the very top. A downward move opens the header, and
                    // while the header is open any move, upward too, resizes it. Half the finger
                    // travel is applied, so 100 px down adds 50 px, and max keeps the height from
                    // going negative. Returning true stops the list from scrolling.
                    if (!canScrollVertically(-1) && (dy > 0 || height > 0)) {
                        setHeaderHeight(Math.max(0, height + (int) (dy / 2)));
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (height > 0) {
                        // Releasing at or past the header's height starts a refresh, which also
                        // snaps the header to that height. With a target of 120, a pull to 150
                        // refreshes at 120 and a pull to 90 closes the header.
                        if (height >= headerTargetHeight()) {
                            setRefreshing(true);
                        } else {
                            setHeaderHeight(0);
                        }
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    /**
     * A positive fixed layout height is used as is. Otherwise the header is measured at the list's
     * width (unconstrained before the list has one) with free height. With no header view this
     * gives 0, so any release with the container open starts a refresh.
     */
    private int headerTargetHeight() {
        if (mRefreshHeaderView == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = mRefreshHeaderView.getLayoutParams();
        if (params != null && params.height > 0) {
            return params.height;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getWidth(), getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        mRefreshHeaderView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return mRefreshHeaderView.getMeasuredHeight();
    }

    private void setHeaderHeight(int height) {
        // The container's layout params have been set since the constructor, so they are changed
        // in place and the next layout pass applies the new height.
        mRefreshHeaderContainer.getLayoutParams().height = height;
        mRefreshHeaderContainer.requestLayout();
    }
}
