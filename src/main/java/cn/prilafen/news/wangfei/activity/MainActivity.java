/*
 * Hosts three bottom tabs in one container and keeps each tab's fragment alive once it has been
 * created. Selecting a tab calls showTab, which hides the other fragments and either adds this one
 * under the tag 'tab'+index or shows the existing one. After a recreate, the fragments are first
 * looked up by those tags, so they are reused rather than added twice. Reselecting News or Video
 * sends a refresh broadcast.
 */
package cn.prilafen.news.wangfei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.fragment.LiveFragment;
import cn.prilafen.news.wangfei.fragment.MineFragment;
import cn.prilafen.news.wangfei.fragment.NewsFragmentBak;

import com.dalvavex.video.VideoHelper;

/**
 * The launcher: News, Video and Mine as bottom tabs over one container.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Indexed by tab position: 0 news, 1 video, 2 mine. A null slot means that tab has not been
     * created yet.
     */
    private final Fragment[] fragments = new Fragment[3];
    /**
     * Starts at -1 so the first showTab(0) is not skipped by the same-position check.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        TabLayout tabs = (TabLayout) findViewById(R.id.main_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.tab_news));
        tabs.addTab(tabs.newTab().setText(R.string.tab_video));
        tabs.addTab(tabs.newTab().setText(R.string.tab_mine));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // a second tap on News or Video scrolls its list up and reloads it
                if (tab.getPosition() == 0) {
                    ((NewsFragmentBak) fragments[0]).onDoubleClick();
                    // fragments[0] is non-null here because News can only be reselected after
                    // showTab has created it.
                    sendBroadcast(new Intent("cn.prilafen.news.wangfei.broadclicklist.news"));
                } else if (tab.getPosition() == 1) {
                    sendBroadcast(new Intent("cn.prilafen.news.wangfei.broadclicklist.video"));
                }
            }
        });
        for (int i = 0; i < fragments.length; i++) {
            // Picks up fragments the FragmentManager restored after a configuration change, using
            // the same tags that showTab gives them.
            fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        showTab(0);
    }

    @Override
    public void onBackPressed() {
        // the Video tab's player first: back leaves its full screen
        if (VideoHelper.get().isCanBack(this)) {
            // The activity handles back normally only when the helper has nothing of its own to
            // undo.
            super.onBackPressed();
        }
    }

    private Fragment createTab(int position) {
        return position == 0 ? new NewsFragmentBak() : position == 1 ? new LiveFragment() : new MineFragment();
    }

    private void showTab(int position) {
        // A repeat tap on the current tab goes to onTabReselected, so no transaction is needed
        // here.
        if (position == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != position && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        if (fragments[position] == null) {
            fragments[position] = createTab(position);
            transaction.add(R.id.main_container, fragments[position], "tab" + position);
        } else {
            transaction.show(fragments[position]);
        }
        // commitNow applies the change at once, so current and fragments match what is on screen
        // before the method returns.
        transaction.commitNow();
        current = position;
    }
}
