/*
 * Search screen with one input box and four panels, of which showOnly keeps exactly one visible:
 * interest keywords, history, live suggestions and results. Each edit asks
 * SearchHelper.startRemind for suggestions; the reply is shown, at most ten entries, only if its
 * keyword still equals the trimmed input. Empty input falls back to history, or to the interest
 * panel when there is none. The button, the Enter or search key, a suggestion tap and a history
 * tap all run performSearch, which saves history, fills the box and shows the result fragment.
 * mKeyword ties the two paths so that a search's own text change cannot bring suggestions back
 * over the results.
 */
package com.dalvavex.video.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.InputMethodUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.ScrollbackBaseActivity;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.search.helper.SearchHelper;
import com.dalvavex.video.search.history.SearchHistoryAdapter;
import com.dalvavex.video.search.history.SearchHistoryItem;
import com.dalvavex.video.search.history.SearchHistoryLayout;
import com.dalvavex.video.search.remind.SearchRemindAdapter;
import com.dalvavex.video.search.remind.SearchRemindCallback;
import com.dalvavex.video.search.remind.SearchRemindLayout;
import com.dalvavex.video.search.result.SearchResultFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchActivity extends ScrollbackBaseActivity implements View.OnClickListener,
        SearchHistoryLayout.HistoryDataListener,
        SearchHistoryAdapter.ItemClickListener, SearchRemindAdapter.ItemClickListener {
    private static final String TAG = "SearchActivity";

    // 联想词最多个数
    private static final int MAX_SUGGESTIONS = 10;

    /**
     * Assigned in onCreate only after initViews has run; used for the suggestion request and the
     * empty-input toast.
     */
    private Context mContext;

    private EditText mSearchEdit;
    private TextView mSearchButton;
    private ImageView mClearButton;

    // 推荐关键词
    private LinearLayout mInterestedLayout;
    // 历史记录
    private SearchHistoryLayout mHistoryLayout;
    // 联想词
    private SearchRemindLayout mRemindLayout;
    // 搜索结果
    private FrameLayout mContentLayout;
    /**
     * Added to the content layout in initViews; performSearch calls its search method directly.
     */
    private SearchResultFragment mResultFragment;

    // 当前搜索关键词
    private String mKeyword;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        mContext = this;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_bar_left_back) {
            // The back event is labelled search_result while the result panel is visible and
            // search otherwise, so statistics show which panel the user left.
            String from = mContentLayout.getVisibility() == View.VISIBLE ?
                    "search_result" : "search";
            StatHelper.reportActionLabelEvent(AppContextHolder.getContext(), "scream_search",
                    "back", from);
            finish();
        } else if (id == R.id.search_clear) {
            clearInput();
        } else if (id == R.id.search) {
            // Whitespace-only input trims to empty and the button silently ignores it, whereas the
            // keyboard path shows a toast.
            String keyword = mSearchEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                performSearch(keyword);
                StatHelper.reportActionLabelReferEvent(AppContextHolder.getContext(), "scream_search",
                        "search", "keywords", keyword);
            }
        }
    }

    /**
     * Runs when a suggestion is tapped: searches with that word and reports it as a click_sug_word
     * event.
     */
    @Override
    public void onItemClick(String keyword) {
        if (mRemindLayout != null) {
            mRemindLayout.setVisibility(View.GONE);
        }
        performSearch(keyword);
        StatHelper.reportActionLabelReferEvent(AppContextHolder.getContext(), "scream_search",
                "click_sug_word", null, keyword);
    }

    /**
     * History taps search with the stored text and report no statistics event, unlike the other
     * search paths.
     */
    @Override
    public void onHistoryItemClick(SearchHistoryItem item) {
        performSearch(item.text);
    }

    /**
     * Only a null list counts as no history left; an empty non-null list leaves the visible panel
     * unchanged.
     */
    @Override
    public void onHistoryDataChanged(List<SearchHistoryItem> items) {
        if (items == null) {
            // 如果没有历史关键词了
            showHistoryOrInterest();
        }
    }

    /**
     * Used by every search path; the order of the steps below matters for how suggestions are
     * filtered.
     */
    private void performSearch(String keyword) {
        InputMethodUtil.hideSoftInput(this, mSearchEdit);

        // 保存关键词到历史记录
        SearchHelper.addSearchHistory(keyword);

        // setText fires mTextWatcher at once, which requests suggestions for this word and clears
        // mKeyword. Setting mKeyword on the next line therefore makes showSuggestions drop that
        // reply instead of covering the results.
        mSearchEdit.setText(keyword);
        mKeyword = keyword;
        // Puts the caret after the last character, e.g. position 3 for "cat".
        Selection.setSelection(mSearchEdit.getText(), TextUtils.isEmpty(keyword) ? 0 : keyword.length());

        // 用结果页搜索
        mResultFragment.search(keyword);
        // Showing the content layout also hides the history, interest and suggestion panels.
        showOnly(mContentLayout);
    }

    /**
     * Enter and the search key are consumed on both press and release by returning true, but only
     * ACTION_DOWN searches, so one key press gives one search. Other keys return false and reach
     * the edit box as usual.
     */
    private final View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyword = mSearchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        // Empty input reports an empty-search event and shows a prompt toast
                        // instead of searching.
                        StatHelper.reportActionLabelEvent(AppContextHolder.getContext(), "scream_search",
                                "search", "empty");
                        ToastUtil.showShort(mContext, getString(R.string.search_input_keyword));
                    } else {
                        performSearch(keyword);
                        StatHelper.reportActionLabelReferEvent(AppContextHolder.getContext(), "scream_search",
                                "search", "keywords", keyword);
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * The first check drops the reply for a word just searched, since performSearch sets mKeyword.
     * The second drops stale replies: a reply for "ca" that arrives after the user typed "cat" no
     * longer equals the input and is ignored.
     */
    private void showSuggestions(String keyword, JSONArray suggestions) {
        if (!TextUtils.isEmpty(mKeyword) && TextUtils.equals(keyword, mKeyword))
            return;
        String currentKeyword = getKeyword();
        if (TextUtils.isEmpty(currentKeyword) || !TextUtils.equals(currentKeyword, keyword)) {
            return;
        }
        if (suggestions != null && suggestions.length() > 0) {
            List<String> list = new ArrayList<>();
            // Caps the count at MAX_SUGGESTIONS: 15 suggestions give 10 entries, 4 give 4.
            int length = suggestions.length() > MAX_SUGGESTIONS ? MAX_SUGGESTIONS : suggestions.length();
            for (int i = 0; i < length; i++) {
                try {
                    list.add(suggestions.optString(i));
                } catch (Exception e) {
                    Logger2.e(TAG, e.getMessage());
                }
            }
            mRemindLayout.showRemind(keyword, list);
            showOnly(mRemindLayout);
            StatHelper.reportActionLabelReferEvent(AppContextHolder.getContext(), "scream_search",
                    "show_sug", null, keyword);
        } else {
            mRemindLayout.hide();
            showHistoryOrInterest();
        }
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are empty.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String keyword = "";
            if (s != null) {
                keyword = s.toString().trim();
            }
            // Empty input dims the search button, hides the clear button and suggestions and
            // returns to history or interest.
            if (TextUtils.isEmpty(keyword)) {
                mClearButton.setVisibility(View.INVISIBLE);
                mSearchButton.setTextColor(getResources().getColor(R.color.white_50));
                showHistoryOrInterest();
                mRemindLayout.hide();
            } else if (keyword.equals("#123456")) {
                SearchHelper.showDebugInfo(SearchActivity.this);
            } else {
                mSearchButton.setTextColor(getResources().getColor(R.color.white));
                mClearButton.setVisibility(View.VISIBLE);
                mClearButton.setVisibility(View.VISIBLE);
                // Passes the previous mKeyword and the new input; replies go to showSuggestions or
                // onSuggestionError, and both compare the reply's keyword with the current input.
                SearchHelper.startRemind(mContext, mKeyword, keyword, new SearchRemindCallback() {
                    @Override
                    public void onSuccess(String keyword, JSONArray suggestions) {
                        showSuggestions(keyword, suggestions);
                    }

                    @Override
                    public void onError(String keyword, HttpError error) {
                        onSuggestionError(keyword, error);
                    }
                });
                // Cleared after each request so later replies are filtered only by the current
                // input; performSearch sets it again right after its own setText reaches this
                // point.
                mKeyword = "";
            }
        }
    };

    /**
     * Acts only when the failure belongs to the text still in the box, so an error for an older
     * keyword cannot hide newer suggestions.
     */
    private void onSuggestionError(String keyword, HttpError error) {
        String currentKeyword = getKeyword();
        if (!TextUtils.isEmpty(currentKeyword) && TextUtils.equals(keyword, currentKeyword)) {
            mRemindLayout.hide();
            showHistoryOrInterest();
        }
    }

    /**
     * setText("") runs the watcher's empty branch, which already switches back to history or
     * interest and hides suggestions; the keyboard is then shown for new input.
     */
    private void clearInput() {
        mSearchEdit.setText("");
        InputMethodUtil.showSoftInput(this, mSearchEdit);
        mClearButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run before any other method touches the view fields, because they are looked up here
     * and the listeners are attached here.
     */
    private void initViews() {
        setContentView(R.layout.activity_search_vsdk);

        mSearchButton = (TextView) findViewById(R.id.search);
        mSearchButton.setOnClickListener(this);
        // 标题栏
        findViewById(R.id.title_bar_left_back).setOnClickListener(this);

        // 输入框
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mClearButton = (ImageView) findViewById(R.id.search_clear);
        mClearButton.setOnClickListener(this);
        mSearchEdit.addTextChangedListener(mTextWatcher);
        mSearchEdit.setOnKeyListener(mKeyListener);

        mInterestedLayout = (LinearLayout) findViewById(R.id.search_interested);

        mHistoryLayout = (SearchHistoryLayout) findViewById(R.id.search_history_layout);

        mRemindLayout = (SearchRemindLayout) findViewById(R.id.search_remind_layout);

        mContentLayout = (FrameLayout) findViewById(R.id.common_content_layout);

        mHistoryLayout.setHistoryItemClickListener(this);
        mHistoryLayout.setHistoryDataListener(this);

        mRemindLayout.setRemindItemClickListener(this);

        mResultFragment = new SearchResultFragment();
        // The result fragment lives in the content layout, which stays hidden until a search shows
        // it.
        getSupportFragmentManager().beginTransaction().add(R.id.common_content_layout, mResultFragment).commit();

        // Sets the first visible panel before the user types anything.
        showHistoryOrInterest();

        // Posted to the edit box's message queue, so the keyboard opens after setup finishes and
        // at least 200 ms later.
        mSearchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtil.showSoftInput(mSearchEdit.getContext(), mSearchEdit);
            }
        }, 200);
    }

    /**
     * History wins whenever its stored count is above zero, and refreshHistory reloads it before
     * it is shown.
     */
    private void showHistoryOrInterest() {
        if (SearchHelper.getSearchHistoryCount() > 0) {
            mHistoryLayout.refreshHistory();
            showOnly(mHistoryLayout);
        } else {
            showOnly(mInterestedLayout);
        }
    }

    private void hideAllLayouts() {
        mInterestedLayout.setVisibility(View.GONE);
        mHistoryLayout.setVisibility(View.GONE);
        mRemindLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.GONE);
    }

    /**
     * Hides all four panels first, so exactly one is visible afterwards; passing null leaves all
     * of them hidden.
     */
    private void showOnly(View view) {
        hideAllLayouts();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the trimmed current input, e.g. "  cat " becomes "cat"; replies are matched against
     * this value.
     */
    private String getKeyword() {
        return mSearchEdit.getText().toString().trim();
    }

    /**
     * Page statistics are not skipped for this screen; getStatPageId gives the page id it reports
     * under.
     */
    @Override
    protected boolean shouldSkipStat() {
        return false;
    }

    @Override
    protected String getStatPageId() {
        return "DC_search";
    }
}
