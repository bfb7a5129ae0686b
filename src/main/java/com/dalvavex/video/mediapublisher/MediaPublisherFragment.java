/*
 * Shows one media publisher's page: a header with the author's profile, then a paged list of their
 * videos loaded from a portal URL built from qid. Each response may replace authorInfo and appends
 * its videos to videoList, then updateViews decides what to show. An author with onlineStatus 1
 * gets a visible header and a titled bar; status 0 shows the violation view. A response before any
 * author info clears the list. Scrolling the header past 67dp reveals the title, and item clicks
 * open video details. Offline results returned from other screens update the matching list entry.
 */
package com.dalvavex.video.mediapublisher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.base.dataloader.QueryParams;
import com.dalvavex.video.datamanager.MediaResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.loader.VideoListParser;
import com.dalvavex.video.sdkconfig.UrlBuilder;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.video.ActivityResultParser;
import com.dalvavex.video.video.VideoListDataCallback;
import com.dalvavex.video.videodetails.loader.RawUrlLoader;
import com.dalvavex.video.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MediaPublisherFragment extends BaseListFragment implements AdapterView.OnItemClickListener, MediaPublisherInfoView.Listener, VideoListDataCallback {
	private static final String TAG = "MediaPublisherFragment";

	private static final int STATE_EMPTY = 0;
	private static final int STATE_NORMAL = 1;
	private static final int STATE_ERROR = 2;
	private static final int STATE_LOADING = 3;

	private static final String ARG_QID = "qid";
	/**
	 * Scroll threshold for showing the title, converted from 67dp to pixels once when the class
	 * loads.
	 */
	private static final int HEADER_HEIGHT_PX = DensityUtils.dpToPx(67.0f);

	private String qid;
	private int headerOffset;
	// view
	private MediaPublisherInfoView headerView;
	private RelativeLayout violationView;
	private TextView cancelFocusView;
	private CommonTitleBar titleBar;
	private ViewGroup rootView;
	// data
	private List<VideoResInfo> videoList = new ArrayList<>();
	private MediaPublisherAdapter adapter;
	private MediaResInfo authorInfo;

	/**
	 * Both are taken from the header's position in onScroll; only scrollY drives the title.
	 */
	private int scrollY = 0;
	private int headerHeight = 0;

	protected void onUserVisible() {
	}

	@Override
	public void onRetry() {

	}

	/**
	 * The title bar's right text and the cancel-focus view both route to onFocusAction.
	 */
	@Override
	public void onFocusClick() {
		onFocusAction();

	}

    /**
     * 网络状态
     */
    @Override
    public void onNetworkStatusChanged(boolean isConnected) {
        // On reconnect, data is reloaded only if the last load ended in the failed state.
        if (isConnected) {
            retryIfFailed();
        }
    }

    /**
     * 断网重试
     */
    private void retryIfFailed() {
        if (dataLoader != null) {
            if (dataLoader.getLoadState() == DataLoader.LOAD_STATE_FAILED) {
                loadData();
            }
        }
    }

	private View createHeaderView() {
		// Inflated without a parent; the ListView supplies layout params when this is added as a
		// header.
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_media_publisher_header, null, false);
	}

	public static MediaPublisherFragment newInstance(String id) {
		MediaPublisherFragment fragment = new MediaPublisherFragment();
		Bundle args = new Bundle();
		// The id is stored in the arguments, and onCreate reads it back into qid.
		args.putString(ARG_QID, id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 头部
		if (position < ((ListView) parent).getHeaderViewsCount()) {
			return;
		}

		Object obj = parent.getItemAtPosition(position);

		if (obj != null && obj instanceof VideoResInfo) {
			VideoNavigator.openVideoDetails(getActivity(), (VideoResInfo) obj, 0, "userlist");
			StatHelper.reportVideoEventWithLabel(getActivity(),"scream_click", ((VideoResInfo) obj).videoId, "click", "profile");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assumes creation through newInstance; otherwise getArguments() may be null.
		qid = getArguments().getString(ARG_QID);
	}

	@Override
	public void onResume() {
		super.onResume();

		Logger2.debug(TAG, "onResume");
		// The visibility hook runs only when the fragment is marked visible to the user.
		if (getUserVisibleHint()) onUserVisible();
	}

	@Override
	protected AbsListView createListView() {
		// Inflates the whole page and keeps rootView, which createContentView returns, so this
		// must run before createContentView.
		rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_media_publisher, null, false);
		titleBar = (CommonTitleBar) rootView.findViewById(R.id.common_titlebar_layout);
		titleBar.setRightTxt(AppContextHolder.getContext().getResources().getString(R.string.focus));
		// Both title and right text start hidden; updateTitleAlpha shows the title once the header
		// scrolls far enough.
		titleBar.setRightTxtVisible(View.GONE);
		titleBar.setTitleTxtVisible(View.GONE);
		titleBar.setTitleBarListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.title_bar_right_text:
						onFocusClick();
						break;
					default:
						break;
				}
			}
		});
		ListView listView = (ListView) rootView.findViewById(R.id.common_list_view);

		violationView = (RelativeLayout) rootView.findViewById(R.id.author_violation);
		cancelFocusView = (TextView) violationView.findViewById(R.id.cancel_focus);
		cancelFocusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFocusAction();
			}
		});

		return listView;
	}

	@Override
	protected ViewGroup createContentView() {
		return rootView;
	}

	@Override
	protected void showLoading() {
		setViewVisible(refreshLayout, true);
	}

	@Override
	protected void setupListView(AbsListView listView) {
		listView.setOnItemClickListener(this);

		adapter = new MediaPublisherAdapter(getActivity(), new MediaPublisherItemType());

		// create header view
		headerView = (MediaPublisherInfoView) createHeaderView();
		// The header stays hidden until author data with onlineStatus 1 arrives.
		headerView.setVisibility(View.GONE);
		((ListView)listView).addHeaderView(headerView);

		// The header is added before setAdapter, as older ListView versions require.
		listView.setAdapter(adapter);
	}

	private void updateLayout(boolean loaded) {
		if (loaded) {
			updateData();
		}
		// Called for both success and error paths, so the page state is refreshed even when no
		// data was loaded.
		refreshViewState(false);
	}

	private void updateData() {
		if (adapter != null) {
			adapter.setItems(videoList);
		}
	}

	@Override
	protected void releaseResources() {
		// Emptying videoList also empties what isEmpty reports to the loader.
		videoList.clear();
		footerView = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected DataLoader createDataLoader() {
		// The portal URL is built from qid. The loader is paged and retries on failure.
		NetDataLoader loader = new NetDataLoader(new RawUrlLoader(UrlBuilder.buildPortalUrl(qid, "")), QueryParams.create()) {
			@Override
			protected void onResponse(JSONObject response, int tag) {
				// 解析数据
				// 用户信息
				JSONObject data = response.optJSONObject("data");
				// authorInfo is replaced only when the response has data.authorInfo; otherwise the
				// previous value stays.
				if (data != null) {
					JSONObject authorJson = data.optJSONObject("authorInfo");
					if (authorJson != null) {
						authorInfo = new MediaResInfo();
						authorInfo.parse(authorJson);
					}
				}

				List<VideoResInfo> videos = VideoListParser.parseVideoList(response);
				// Pages accumulate: each response appends its videos, and nothing here removes
				// duplicates.
				if (videos != null && !videos.isEmpty() && videoList != null) {
					videoList.addAll(videos);
				}

				updateViews();
			}

			@Override
			public boolean isEmpty() {
				// The loader's empty state comes from the accumulated list, not from the last
				// response.
				return videoList.isEmpty();
			}

			@Override
			protected void onError(int errorCode) {
				// Errors also go through updateViews, so a failed first page runs the no-author
				// branch and clears the list.
				updateViews();
			}
		};
		loader.setRetryOnFailure(true);
		loader.setPaged(true);
		return loader;
	}
	private void updateViews() {
		// Skips view work once the activity is gone or finishing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if (authorInfo != null) {
			// 状态
			if (authorInfo.onlineStatus == 1) {
				violationView.setVisibility(View.GONE);
				headerView.setVisibility(View.VISIBLE);
				headerView.bindData(authorInfo);
				titleBar.setTitle(authorInfo.authorName);
			} else if (authorInfo.onlineStatus == 0) {
				violationView.setVisibility(View.VISIBLE);
			}
		} else {
			// 如果没有数据，就清空数据
			videoList.clear();
		}
		updateLayout(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		// Only while the header row is the first child: a header top of -120 gives scrollY 120.
		if (firstVisibleItem == 0) {
			View firstView = view.getChildAt(0);
			if (firstView != null && firstView instanceof MediaPublisherInfoView) {
				scrollY = -firstView.getTop();
				headerHeight = firstView.getHeight();

				updateTitleAlpha(scrollY);

				Logger2.debug(TAG,"onScroll: firstView:" + firstView +",firstView top:" + firstView.getTop() + ",mScrollY:" + scrollY +",mHeaderHeight:" + headerHeight);
			}
		}
	}

	private void updateTitleAlpha(int scrollY) {
		Logger2.debug(TAG, "setBackgroundAlpha: scrollY:" + scrollY);
		// Float division: with a 201px threshold, scrollY 201 gives 1.0 and shows the title, and
		// scrollY 100 gives about 0.5 and hides it. The show branch leaves the right text as it
		// is.
		if (1.0f * scrollY / HEADER_HEIGHT_PX >= 1) {
			titleBar.setTitleTxtVisible(View.VISIBLE);
		} else {
			titleBar.setRightTxtVisible(View.GONE);
			titleBar.setTitleTxtVisible(View.GONE);
		}
	}

	private void onFocusAction() {

	}

    @Override
    protected String getPageId() {
        return "DC_media_publisher";
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-null result means another screen reported this video as taken offline.
		VideoResInfo info = ActivityResultParser.parseOfflineResult(this, requestCode, resultCode, data);
		if (info != null) onVideoRemoved(info);
	}

	@Override
	public void onVideoRemoved(VideoResInfo info) {
		// The layout is refreshed only when updateVideoInList reports that the list changed.
		if (ActivityResultParser.updateVideoInList(videoList, info, false)) {
			updateLayout(true);
		}
	}

	@Override
	protected boolean isViewPagerChild() {
		return false;
	}

	@Override
	protected boolean hasFooterEnd() {
		return true;
	}
}
