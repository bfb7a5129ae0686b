/*
 * Shows the customer-service text on the shared text-page layout with its title set in onCreate,
 * and the back button finishes the activity.
 */
package cn.prilafen.news.wangfei.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

/**
 * "我的客服": how to reach customer service.
 */
public class CustomerserviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which would otherwise find no views and
        // throw when setText or setOnClickListener is called.
        setContentView(R.layout.user_text_page);
        ((TextView) findViewById(R.id.tv_title)).setText("我的客服");
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.mine_customer_text);
        ((ImageButton) findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so the status bar is painted white again; below
        // Lollipop StatusBarCompat leaves the bar unchanged.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
    }
}
