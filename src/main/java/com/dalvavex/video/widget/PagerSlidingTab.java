/*
 * Shows a horizontally scrolling row of tabs bound to a ViewPager and draws an underline, a
 * sliding indicator and dividers beneath them. setViewPager must be called first: it checks that
 * the pager has an adapter, registers the inner PageChangeListener and builds the tabs through
 * populateTabs. The adapter decides the kind of tab, from image-only buttons to titles with
 * resource or URL icons to plain text, by which provider interface it implements. Every tab sits
 * in one horizontal LinearLayout, and its index there always equals its page position. Pager
 * callbacks set currentPosition and positionOffset, which onDraw blends to slide the indicator,
 * while scrollToChild keeps the active tab inside the edge padding and updateTabStyles restyles
 * the selected tab.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.NumberParser;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.image.ImageLoader;
import com.zensato.ui.ripple.RippleView;

import java.util.Locale;

/**
 * The view itself holds only tabsContainer, because a HorizontalScrollView accepts a single direct
 * child. That one child is what lets the row grow wider than the screen and scroll.
 */
@SuppressWarnings("deprecation")
public class PagerSlidingTab extends HorizontalScrollView {

    private static final String TAG = "PagerSlidingTab";

    /**
     * The constructor reads these by index: 0 with getDimensionPixelSize and 1 with getColor. The
     * array must therefore keep textSize first and textColor second.
     */
    private static final int[] TEXT_ATTRS = new int[] {
            android.R.attr.textSize,
            android.R.attr.textColor
    };

    /**
     * With fewer tabs than this, populateTabs gives every tab an equal weighted share of the
     * width. With this many or more, each tab wraps its content and the row scrolls.
     */
    private static final int EXPAND_TAB_LIMIT = 6;
    /**
     * Applied to drag deltas in overScrollBy whenever a move does not land exactly on an edge. For
     * example, a delta of 30 px becomes 15 px.
     */
    private static final float OVERSCROLL_FACTOR = 0.5f;
    /**
     * Maximum horizontal overscroll in pixels. overScrollBy always passes this value, whatever
     * maxOverScrollX the framework supplied.
     */
    private static final int OVERSCROLL_LIMIT = 150;

    public PagerSlidingTab(Context context) {
        this(context, null);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order here matters. Field initializers hold dp values, the next lines turn them into
     * pixels, and only then are XML attributes read with those pixel values as defaults. An
     * attribute missing from the layout therefore keeps the converted default.
     */
    public PagerSlidingTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // fillViewport stretches the container to the strip width, which expanded weighted tabs
        // need to fill it. setWillNotDraw(false) is needed because the indicator is painted in
        // onDraw, which a layout container otherwise skips.
        setFillViewport(true);
        setWillNotDraw(false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example on a 2.0 density screen: indicatorHeight goes from 8 dp to 16 px. textSize is
        // also converted as DIP, so the user's font scale does not affect the default.
        scrollOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        underlineHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
        dividerPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        tabPaddingRight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingRight, dm);
        tabPaddingLeft = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeft, dm);
        strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, dm);
        textSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, dm);


        // get system attrs (android:textSize and android:textColor)
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);

        // An android:textSize given in XML replaces the converted default, rounded to whole
        // pixels.
        textSize = a.getDimensionPixelSize(0, textSize);
        textColor = a.getColor(1, textColor);

        a.recycle();

        // get custom attrs
        a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);

        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
        tabPaddingRight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingRight, tabPaddingRight);
        tabPaddingLeft = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeft, tabPaddingLeft);
        tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
        // populateTabs later overwrites shouldExpand from the tab count, so this attribute only
        // holds until the tabs are built.
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
        textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);

        a.recycle();

        // The same paint draws both the underline and the indicator; onDraw switches its color
        // between the two rectangles.
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(strokeWidth);

        int minItemWidth = (DeviceInfo.getScreenWidthCached(getContext()) / EXPAND_TAB_LIMIT);
        defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

        // scrollToChild keeps the active tab at least this far from each visible edge. The
        // distance is the view's own padding plus 30 dp.
        edgePaddingRight = getPaddingRight() + DensityUtils.dpToPx(getContext(), 30);
        edgePaddingLeft = getPaddingLeft() + DensityUtils.dpToPx(getContext(), 30);

        // The field starts as null, so this always runs. The locale is used to upper-case titles
        // on releases before API 14.
        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }

        // The slop in pixels that dispatchTouchEvent compares against a gesture's net horizontal
        // travel.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * The pager must already have an adapter; otherwise an IllegalStateException is thrown before
     * any listener is added or any tab is built.
     */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;

        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        pager.addOnPageChangeListener(pageChangeListener);

        populateTabs();
    }

    /**
     * This listener is not added to the pager. PageChangeListener forwards each callback to it
     * after its own handling, so only one external listener is held at a time.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.externalPageListener = listener;
    }

    public void setOnTabItemClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setOnTabScrollListener(TabScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * 创建tab的布局容器
     */
    private void createTabLayout() {
        // MATCH_PARENT together with setFillViewport makes the container at least as wide as the
        // visible strip.
        tabsContainer = new LinearLayout(getContext());
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 生成tab
     */
    public void populateTabs() {

        // Set only when the container is created in this call, so it is added to this view just
        // once; later rebuilds clear and refill the same container.
        boolean needAddContainer = false;

        // Public so it can be called again after the adapter changes; tabViews and iconWidths are
        // reallocated each time. iconWidths entries stay 0 for plain text tabs.
        tabCount = viewPager.getAdapter().getCount();

        // init tab icon
        tabViews = new View[tabCount];
        iconWidths = new int[tabCount];

        // For example, 5 pages give expanded equal-width tabs, while 6 or more give wrap-content
        // tabs that scroll.
        shouldExpand = tabCount < EXPAND_TAB_LIMIT;

        for (int i = 0; i < tabCount; i++) {
            // Checked in priority order, so an adapter implementing several provider interfaces
            // gets the first match. All kinds except image-button tabs call
            // getPageTitle(i).toString(), so those titles must be non-null.
            if (viewPager.getAdapter() instanceof TabIconResProvider) {
                addImageButtonTab(i, ((TabIconResProvider) viewPager.getAdapter()).getTabIconResId(i));
                iconWidths[i] = ((TabIconResProvider) viewPager.getAdapter()).getTabIconWidth(i);
            } else if (viewPager.getAdapter() instanceof TabIconUrlProvider) {
                addUrlIconTab(i, viewPager.getAdapter().getPageTitle(i).toString(), ((TabIconUrlProvider) viewPager.getAdapter()).getTabIconUrls(i));
                iconWidths[i] = ((TabIconUrlProvider) viewPager.getAdapter()).getTabIconWidth(i);
            } else if (viewPager.getAdapter() instanceof TabInfoProvider) {
                addResIconTab(i, viewPager.getAdapter().getPageTitle(i).toString(), ((TabInfoProvider) viewPager.getAdapter()).getTabIconResId(i), ((TabInfoProvider) viewPager.getAdapter()).getTabInfo(i));
                iconWidths[i] = ((TabInfoProvider) viewPager.getAdapter()).getTabIconWidth(i);
            } else {
                addTextTab(i, viewPager.getAdapter().getPageTitle(i).toString());
            }
        }

        // The tab views are built before the container is created or cleared. attachTab only fills
        // tabViews by position; nothing is attached until the loop below.
        if (tabsContainer == null) {
            createTabLayout();
            needAddContainer = true;
        } else {
            tabsContainer.removeAllViews();
        }

        for (int i = 0; i < tabViews.length; i++) {
            // Each view goes in at its own page index, which scrollToChild, onDraw and
            // updateTabStyles rely on. All tabs share one of the two LayoutParams instances.
            tabsContainer.addView(tabViews[i], i, shouldExpand? expandedTabLayoutParams : defaultTabLayoutParams);
        }
        if (needAddContainer) {
            addView(tabsContainer);
        }

        // Must follow the addView loop, because updateTabStyles reads the tabs back from
        // tabsContainer.
        updateTabStyles();

        // Tab widths are only known after layout, so the first scroll to the pager's current page
        // waits for the next global layout. The listener removes itself so it runs once for each
        // populateTabs call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(null != tabsContainer && null != tabsContainer.getChildAt(0)){
                    scrollOffset = tabsContainer.getChildAt(0).getWidth();
                }
                NumberParser.removeOnGlobalLayoutListener(getViewTreeObserver(), this);
                if (viewPager != null) {
                    // Takes the pager's item, overriding any currentPosition restored from saved
                    // state.
                    currentPosition = viewPager.getCurrentItem();
                }
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTextTab(int position, String title) {
        // Inflated without a parent, so its layout params come from the addView call in
        // populateTabs.
        RippleView root = (RippleView) LayoutInflater.from(getContext()).inflate(R.layout.pager_sliding_tab_item_with_ripple, null);
        TextView tab = (TextView)root.findViewById(R.id.tab_item_title);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        // The tag joins title and position; for example, "Video" at position 3 gives "Video3".
        tab.setTag(title + position);

        addTab(position, root);
    }

    private void addUrlIconTab(int position, String title, String[] url) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.pager_sliding_tab_item, null);

        TextView tv = (TextView) root.findViewById(R.id.tab_item_title);
        tv.setText(title);
        root.setTag(title + position);

        SimpleDraweeView tab = (SimpleDraweeView)root.findViewById(R.id.tab_item_icon);

        // A null or empty URL array hides the icon and keeps the default paddings.
        if (url != null && url.length > 0) {
            tab.setVisibility(VISIBLE);
            // replace changes every ".webp" in the string, not only the suffix. The result is
            // written back into the array the provider returned, so a later updateTabStyles sees
            // the ".png" form.
            if (url[0].endsWith(".webp")) {
                url[0] = url[0].replace(".webp", ".png");
            }
            ImageLoader.setImageUrl(tab, url[0]);
            // Both paddings shrink by half of 13 dp, using integer division. For example, at
            // density 2.0, 26 / 2 = 13 px comes off each side.
            attachTab(position, root, tabPaddingLeft - DensityUtils.dpToPx(13) / 2, tabPaddingRight - DensityUtils.dpToPx(13) / 2);
        } else {
            tab.setVisibility(View.GONE);
            addTab(position, root);
        }

    }

    private void addResIconTab(int position, String title, int resId, CategoryInfo categoryInfo) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.pager_sliding_tab_item_with_res_icon, null);

        View user_protocol_root = root.findViewById(R.id.user_protocol_root);

        TextView tv = (TextView) root.findViewById(R.id.tab_item_title);
        tv.setText(title);

        // The CategoryInfo is kept as the tag of this inner view, not of the tab root.
        user_protocol_root.setTag(categoryInfo);

        ImageView tabIcon = (ImageView) root.findViewById(R.id.tab_item_icon);

        // A resource id of zero or below hides the icon. attachTab reads this visibility through
        // isIconVisible, so it must be set before addTab is called.
        if (resId <= 0) {
            tabIcon.setVisibility(View.GONE);
            addTab(position, root);
        } else {
            tabIcon.setVisibility(VISIBLE);
            tabIcon.setImageResource(resId);
            addTab(position, root);
        }

    }

    /**
     * An image-only tab with no title. onDraw sizes its indicator from iconWidths, falling back to
     * 24 dp.
     */
    private void addImageButtonTab(int i, int resId) {
        ImageButton tab = new ImageButton(getContext());
        tab.setImageResource(resId);

        addTab(i, tab);
    }

    private void addTab(final int position, View tab) {
        attachTab(position, tab, tabPaddingLeft, tabPaddingRight);
    }

    /**
     * The position is captured per tab. scrollFromTap stops onPageScrolled from auto-scrolling the
     * strip until the page settles. setCurrentItem is called with smoothScroll off, so the pager
     * jumps straight to the page.
     */
    private void attachTab(final int position, View tab, int left, int right) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollFromTap = true;
                // Read before setCurrentItem, so the listener receives the old and new positions;
                // the two are equal when the current tab is tapped again.
                final int lastPosition = viewPager.getCurrentItem();
                viewPager.setCurrentItem(position, false);
                if (tabClickListener != null) {
                    tabClickListener.onTabItemClickListener(v, lastPosition, position);
                }
            }
        });

        // Top and bottom padding are always zero. The right padding is dropped only when a
        // resource icon is visible, which isIconVisible reports only for TabInfoProvider adapters.
        tab.setPadding(left, 0, isIconVisible(tab) ? 0 : right, 0);
        tabViews[position] = tab;
    }

    /**
     * Restyles every tab, then applies selectedTextColor and fake bold to selectedPosition. The
     * branch is picked by view type first and adapter type second; image-button tabs only get the
     * background. Before any tabs exist tabCount is 0, so the setters that call this only store
     * their value.
     */
    private void updateTabStyles() {

        for (int i = 0; i < tabCount; i++) {

            View v = tabsContainer.getChildAt(i);

            v.setBackgroundResource(tabBackgroundResId);

            if (v instanceof TextView) {
                TextView normalTextView = (TextView) v;

                normalTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                normalTextView.setTypeface(typeface, typefaceStyle);
                normalTextView.setTextColor(textColor);
                normalTextView.getPaint().setFakeBoldText(false);

                // setAllCaps exists from API 14. On older releases the text itself is replaced by
                // its upper-case form, using the locale taken in the constructor.
                if (textAllCaps) {
                    if (Build.VERSION.SDK_INT >= 14) {
                        normalTextView.setAllCaps(true);
                    } else {
                        normalTextView.setText(normalTextView.getText().toString().toUpperCase(locale));
                    }
                }
                if (i == selectedPosition) {
                    normalTextView.setTextColor(selectedTextColor);
                    normalTextView.getPaint().setFakeBoldText(true);
                }
            } else if (v instanceof RippleView) {
                TextView rippleTextView = (TextView) v.findViewById(R.id.tab_item_title);
                rippleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                rippleTextView.setTypeface(typeface, typefaceStyle);
                rippleTextView.setTextColor(textColor);
                rippleTextView.getPaint().setFakeBoldText(false);

                if (textAllCaps) {
                    if (Build.VERSION.SDK_INT >= 14) {
                        rippleTextView.setAllCaps(true);
                    } else {
                        rippleTextView.setText(rippleTextView.getText().toString().toUpperCase(locale));
                    }
                }
                if (i == selectedPosition) {
                    rippleTextView.setTextColor(selectedTextColor);
                    rippleTextView.getPaint().setFakeBoldText(true);
                }
            } else if (viewPager.getAdapter() instanceof TabIconUrlProvider) {
                TextView tab = (TextView) v.findViewById(R.id.tab_item_title);

                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTypeface(typeface, typefaceStyle);
                tab.setTextColor(textColor);
                tab.getPaint().setFakeBoldText(false);

                if (textAllCaps) {
                    if (Build.VERSION.SDK_INT >= 14) {
                        tab.setAllCaps(true);
                    } else {
                        tab.setText(tab.getText().toString().toUpperCase(locale));
                    }
                }

                // Entry 0 is the normal icon. Entry 1 is used only for the selected tab, and only
                // when the array has exactly two entries; for example, {a, b} shows b on the
                // selected tab and a elsewhere. With one entry the selected tab keeps whatever
                // icon it last showed.
                String[] tabIconUrls = ((TabIconUrlProvider) viewPager.getAdapter()).getTabIconUrls(i);

                SimpleDraweeView tabIcon = (SimpleDraweeView) v.findViewById(R.id.tab_item_icon);

                if (i == selectedPosition) {
                    tab.setTextColor(selectedTextColor);
                    tab.getPaint().setFakeBoldText(true);

                    if (tabIconUrls != null && tabIconUrls.length == 2) {
                        tabIcon.setVisibility(VISIBLE);
                        if (tabIconUrls[1].endsWith(".webp")) {
                            tabIconUrls[1] = tabIconUrls[1].replace(".webp", ".png");
                        }
                        ImageLoader.setImageUrl(tabIcon, tabIconUrls[1]);
                    }

                } else if (tabIconUrls != null && tabIconUrls.length >= 1) {
                    tabIcon.setVisibility(VISIBLE);
                    if (tabIconUrls[0].endsWith(".webp")) {
                        tabIconUrls[0] = tabIconUrls[0].replace(".webp", ".png");
                    }
                    ImageLoader.setImageUrl(tabIcon, tabIconUrls[0]);
                }

            } else if (viewPager.getAdapter() instanceof TabInfoProvider) {
                TextView tab = (TextView) v.findViewById(R.id.tab_item_title);

                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTypeface(typeface, typefaceStyle);
                tab.setTextColor(textColor);
                tab.getPaint().setFakeBoldText(false);

                if (textAllCaps) {
                    if (Build.VERSION.SDK_INT >= 14) {
                        tab.setAllCaps(true);
                    } else {
                        tab.setText(tab.getText().toString().toUpperCase(locale));
                    }
                }

                // Icon visibility is recomputed from the provider on every restyle, but the right
                // padding chosen in attachTab is not.
                int tabIconId = ((TabInfoProvider) viewPager.getAdapter()).getTabIconResId(i);

                ImageView tabIcon = (ImageView) v.findViewById(R.id.tab_item_icon);
                if (tabIconId > 0) {
                    tabIcon.setVisibility(VISIBLE);
                    tabIcon.setImageResource(tabIconId);
                } else {
                    tabIcon.setVisibility(View.GONE);
                }
                if (i == selectedPosition) {
                    tab.setTextColor(selectedTextColor);
                    tab.getPaint().setFakeBoldText(true);

                }
            }

        }

    }

    /**
     * offset is added to both of the tab's horizontal bounds while the pager is dragged; only
     * tabRect's left and right are used. For example, with width 1080, edgePaddingRight 60,
     * scrollX 0 and a tab right edge of 1100: 1100 - 0 - 1020 = 80 > 0, so the strip scrolls to
     * 80. When neither edge is crossed, nothing scrolls.
     */
    private void scrollToChild(int position, int offset) {

        // Returning here avoids calling getChildAt on an empty container.
        if (tabCount == 0) {
            return;
        }
        Logger2.debug(TAG, "scrollToChild position = "+position+" offset = "+offset);

        tabRect.set(tabsContainer.getChildAt(position).getLeft() + offset, 0, tabsContainer.getChildAt(position).getRight() + offset, 0);

        if (tabRect.right - getScrollX() - (getWidth() - edgePaddingRight) > 0) {
            scrollTo(tabRect.right - (getWidth() - edgePaddingRight), 0);
        } else if (tabRect.left - getScrollX() < edgePaddingLeft){
            scrollTo(tabRect.left - edgePaddingLeft, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Coordinates below are in the container's content space, taken from child bounds, so
        // drawing moves with the scroll.
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();

        // 绘制tab下方区域
        indicatorPaint.setColor(underlineColor);
        // Spans the container's full width, so the underline covers every tab, including those
        // scrolled out of view.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, indicatorPaint);

        // 绘制标签指示器
        indicatorPaint.setColor(indicatorColor);

        View currentTabView = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTabView.getLeft();
        float lineRight = currentTabView.getRight();

        // 当标签在滚动
        if (positionOffset > 0f && currentPosition < tabCount - 1) {
            // Blends toward the next tab as positionOffset goes from 0 to 1. For example, current
            // tab 0–200, next tab 200–360, offset 0.25 gives left 0.25·200 + 0.75·0 = 50 and right
            // 0.25·360 + 0.75·200 = 240.
            View nextTabView = tabsContainer.getChildAt(currentPosition + 1);
            final float nextTabLeft = nextTabView.getLeft();
            final float nextTabRight = nextTabView.getRight();

            lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
            lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
        }

        // The inset on each side comes from the current tab only, not blended with the next one.
        // Expanded text tabs are inset so the bar matches the text width: container 1000, 5 tabs,
        // text 80 gives (200 − 80) / 2 = 60. Without expansion a fixed 25 dp or 13 dp is used.
        // Other tabs always use the equal-share formula with the provider's icon width.
        View tabView = tabsContainer.getChildAt(currentPosition);
        int indicatorAdjustWidth;
        if (tabView instanceof TextView) {
            TextView textView = (TextView) tabView;
            Paint paint = textView.getPaint();
            String text = textView.getText().toString();

            if (shouldExpand) {
                // The division by tabCount is an integer division, done before the float text
                // width is subtracted.
                indicatorAdjustWidth = (int) (((tabsContainer.getWidth() / tabCount - paint.measureText(text)) / 2));
            } else {
                indicatorAdjustWidth = DensityUtils.dpToPx(getContext(), 25);
            }
        } else if(tabView instanceof RippleView) {
            TextView textView = (TextView) tabView.findViewById(R.id.tab_item_title);
            Paint paint = textView.getPaint();
            String text = textView.getText().toString();

            if (shouldExpand) {
                indicatorAdjustWidth = (int) (((tabsContainer.getWidth() / tabCount - paint.measureText(text)) / 2));
            } else {
                indicatorAdjustWidth = DensityUtils.dpToPx(getContext(), 13);
            }
        } else {
            if (iconWidths != null && iconWidths.length > currentPosition) {
                indicatorAdjustWidth = (tabsContainer.getWidth() / tabCount - iconWidths[currentPosition]) / 2;
            } else {
                indicatorAdjustWidth = (tabsContainer.getWidth() / tabCount - DensityUtils.dpToPx(getContext(), 24)) / 2;
            }
        }

        // The tab paddings are subtracted too. The bar runs from one pixel above the indicator
        // height to one pixel past the view's bottom.
        canvas.drawRect(lineLeft + tabPaddingLeft + indicatorAdjustWidth, height - indicatorHeight - 1, lineRight - tabPaddingRight - indicatorAdjustWidth, height + 1, indicatorPaint);

        // 绘制tab之间的分割线
        dividerPaint.setColor(dividerColor);
        // A divider sits at the right edge of every tab except the last, inset by dividerPadding
        // from the top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    /**
     * Only TabInfoProvider adapters can report true; every other tab kind, or a null pager, keeps
     * its right padding.
     */
    private boolean isIconVisible(View tabView) {
        if (tabView == null || viewPager == null) return false;
        if (viewPager.getAdapter() instanceof TabInfoProvider) {
            ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_item_icon);
            if (tabIcon == null) return false;
            return tabIcon.getVisibility() == VISIBLE;
        }
        return false;
    }

    /**
     * The value is stored and drawn as pixels with no unit conversion; invalidate is enough
     * because only onDraw reads it.
     */
    public void setIndicatorHeight(int indicatorLineHeightDp) {
        this.indicatorHeight = indicatorLineHeightDp;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightDp) {
        this.underlineHeight = underlineHeightDp;
        invalidate();
    }

    /**
     * Taken as pixels and applied through COMPLEX_UNIT_PX in updateTabStyles.
     */
    public void setTextSize(int textPx) {
        this.textSize = textPx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    /**
     * Its default equals textColor's default, so until this is set the selected tab differs only
     * by fake bold.
     */
    public void setSelectedTextColor(int textColor) {
        this.selectedTextColor = textColor;
        updateTabStyles();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below. The restored position
        // sets where the indicator is drawn until the global layout listener or a page callback
        // replaces it.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.currentPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPosition = currentPosition;
        return savedState;
    }

    /**
     * Only currentPosition is persisted; selectedPosition and positionOffset start from their
     * defaults. The parcel constructor must read fields in the order writeToParcel writes them:
     * the super state first, then the int.
     */
    static class SavedState extends BaseSavedState {
        int currentPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentPosition = in.readInt();
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asked on every intercept call, so an enclosing scrolling parent cannot take drags that
        // start on the strip. The framework clears this request at the end of each gesture.
        ViewParent parent = getParent();
        if(parent != null) {
            parent.requestDisallowInterceptTouchEvent(true); // 阻止父容器拦截触摸事件
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only net displacement counts. A gesture from x = 100 to x = 120 with slop 16 reports
        // true (20 > 16), while a drag out and back reports false. The event is always passed on
        // to super, never consumed here.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
            {
                lastTouchX = ev.getX();
                Logger2.debug(TAG, "ACTION_DOWN lastX:" + lastTouchX);
            }
            break;
            case MotionEvent.ACTION_MOVE:
            {
                Logger2.debug(TAG, "ACTION_MOVE lastX:" + ev.getX());
            }
            break;
            case MotionEvent.ACTION_UP:
            {
                final float newX = ev.getX();
                Logger2.debug(TAG, "ACTION_UP newX:"+newX+",lastX:"+lastTouchX+",interval:"+(newX-lastTouchX)+",touchSlop:"+touchSlop);

                if(null != scrollListener){
                    scrollListener.onTabScroll(Math.abs(newX - lastTouchX) > touchSlop);
                }
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(null != edgeListener){
            // Child 0 is tabsContainer, so the range is content width minus view width. When the
            // content is narrower, scrollX stays 0 and LeftEdge is reported.
            int scrollRange = getChildAt(0).getMeasuredWidth() - getMeasuredWidth(); // 获取滑动的范围

            if(getScrollX() == 0){ // 表示处于最左端
                // The listener fires on every scroll change, so it gets the same edge type
                // repeatedly.
                edgeListener.onEdgeReached(EdgeType.LeftEdge);
            } else if(getScrollX() == scrollRange) { // 表示处于最右端
                edgeListener.onEdgeReached(EdgeType.RightEdge);
            } else {
                edgeListener.onEdgeReached(EdgeType.MiddleEdge);
            }
        }
    }

    public void setTabScrollToEdgeListener(EdgeListener listener){
        this.edgeListener = listener;
    }

    public enum EdgeType{
        LeftEdge, RightEdge, MiddleEdge
    }

    public interface EdgeListener{
        void onEdgeReached(EdgeType edgeType);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // A move that lands exactly on 0 or on scrollRangeX passes the full delta. Any other move,
        // including normal drags in the middle, is halved. For example, scrollX 100 with delta
        // −100 lands on 0 and passes in full; delta 40 becomes 20.
        if (scrollX + deltaX == 0 || scrollX - scrollRangeX + deltaX == 0) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, OVERSCROLL_LIMIT, maxOverScrollY, isTouchEvent);
        } else {
            return super.overScrollBy((int) (deltaX * OVERSCROLL_FACTOR), deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, OVERSCROLL_LIMIT, maxOverScrollY, isTouchEvent);
        }
    }

    /**
     * Gives title tabs with a resource icon, shown when the id is above 0. The CategoryInfo is
     * stored as a view tag, and the icon width is read into iconWidths.
     */
    public interface TabInfoProvider {
        CategoryInfo getTabInfo(int position);
        int getTabIconResId(int position);
        int getTabIconWidth(int position);
    }

    /**
     * Entry 0 is the normal icon and entry 1 the selected icon, used only when exactly two are
     * given; null or empty hides the icon.
     */
    public interface TabIconUrlProvider {
        String[] getTabIconUrls(int position);

        int getTabIconWidth(int position);
    }

    /**
     * Checked first in populateTabs; it gives image-button tabs with no title.
     */
    public interface TabIconResProvider {
        int getTabIconResId(int position);
        int getTabIconWidth(int position);
    }

    public interface TabScrollListener{
        /**
         * hasScrolled is true when net horizontal travel between down and up exceeds the touch
         * slop.
         */
        void onTabScroll(final boolean hasScrolled);
    }

    public interface TabClickListener {
        void onTabItemClickListener(View view, int lastPosition, int curPosition);
    }

    private ViewPager.OnPageChangeListener externalPageListener;
    private TabClickListener tabClickListener;
    private TabScrollListener scrollListener;

    private LinearLayout tabsContainer;
    private ViewPager viewPager;

    private View[] tabViews;
    private int[] iconWidths;
    private int tabCount;

    /**
     * The page at the left of the current scroll, set by onPageScrolled; together with
     * positionOffset it places the indicator.
     */
    private int currentPosition = 0;
    /**
     * The settled page whose title is styled as selected; changed only by onPageSelected or a
     * fully settled onPageScrolled.
     */
    private int selectedPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page.
     */
    private float positionOffset = 0;

    /**
     * Given in dp, converted in the constructor and used as the divider stroke width.
     */
    private int strokeWidth = 1;
    private Paint indicatorPaint;
    private Paint dividerPaint;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;

    private boolean shouldExpand = false;
    private boolean textAllCaps = true;

    /**
     * These sizes are dp until the constructor converts them to pixels.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int underlineHeight = 2;
    private int dividerPadding = 12;
    private int tabPaddingRight = 0;
    private int tabPaddingLeft = 0;
    private int textSize = 15;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private Typeface typeface = null;
    private int typefaceStyle = Typeface.NORMAL;

    private int tabBackgroundResId = android.R.color.transparent;
    private LinearLayout.LayoutParams defaultTabLayoutParams;
    private LinearLayout.LayoutParams expandedTabLayoutParams;
    /**
     * One instance is registered on the pager, and it forwards to externalPageListener.
     */
    private final PageChangeListener pageChangeListener = new PageChangeListener();
    /**
     * Reused by scrollToChild on every call to avoid allocating during scrolling.
     */
    private Rect tabRect = new Rect();
    private EdgeListener edgeListener;
    private int edgePaddingRight;
    private int edgePaddingLeft;
    private float touchSlop;
    private float lastTouchX;

    /**
     * Set by a tab click and cleared only when onPageScrolled sees offset 0 with 0 pixels.
     */
    private boolean scrollFromTap = false;

    private Locale locale = null;

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // The offset in pixels is the tab's width times the page fraction. For example, a 200
            // px tab at offset 0.5 shifts it by 100, so the strip follows the drag.
            currentPosition = position;
            PagerSlidingTab.this.positionOffset = positionOffset;

            // 如果由onTabItemClick产生的页面滚动则不进行
            if(!scrollFromTap) {
                scrollToChild(position, (int) (tabsContainer.getChildAt(position).getWidth() * positionOffset));
            }

            invalidate();

            // Both values are zero only when a page has fully settled. That is when selection, the
            // tap flag and the styles catch up.
            if (positionOffset == 0 && positionOffsetPixels == 0) {
                selectedPosition = position;
                scrollFromTap = false;
                updateTabStyles();
            }

            if (externalPageListener != null) {
                externalPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // On idle the current item's tab is brought into view whether or not the move came
            // from a tap.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(viewPager.getCurrentItem(), 0);
            }

            if (externalPageListener != null) {
                externalPageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Restyles as soon as the page is selected, before its scroll settles.
            selectedPosition = position;
            updateTabStyles();

            if (externalPageListener != null) {
                externalPageListener.onPageSelected(position);
            }
        }

    }

}
