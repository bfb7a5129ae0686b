/*
 * Base screen for a tabbed pager. onCreate inflates the shared layout, finds the pager and the tab
 * strip, and styles the strip. It then asks the subclass for a PagerAdapter and binds that adapter
 * to both views. Because reportPageStart runs inside this onCreate, a subclass must be able to
 * build its adapter before any code it places after its own super.onCreate call.
 */
package com.dalvavex.video.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.dalvavex.video.R;
import com.dalvavex.video.widget.PagerSlidingTab;

public abstract class MultiTabActivity extends ScrollbackBaseActivity {

    protected ViewPager viewPager;
    protected PagerSlidingTab tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_multi_tab_wrapper);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (PagerSlidingTab) findViewById(R.id.tabs);

        initTabStyle();
        reportPageEnd();
    }


    private void initTabStyle() {
        // applyDimension turns dp into pixels for this screen's density. 0 dp is 0 pixels at any
        // density, while the 3 dp indicator scales: for example, 3 dp becomes 9 px at a density of
        // 3.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                0, getResources().getDisplayMetrics()));

        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, getResources().getDisplayMetrics()));

        tabs.setSelectedTextColor(Color.BLACK);
        tabs.setTextColor(Color.parseColor("#999999"));
    }


    protected abstract PagerAdapter reportPageStart();

    private void bindAdapter(PagerAdapter adapter){
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected  void reportPageEnd(){
        PagerAdapter adapter = reportPageStart();
        bindAdapter(adapter);
    }

}
