/*
 * Shows a fixed explanation text with a back button and a '去完善' action. The action opens
 * UserInfoActivity and closes this screen, so pressing back from the profile skips it. The status
 * bar is set to white on every resume.
 */
package cn.prilafen.news.wangfei.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.activity.user.UserInfoActivity;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

/**
 * "完善信息": what completing the profile is for, and a button to the profile.
 */
public class ComproActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_text_page);
        ((TextView) findViewById(R.id.tv_title)).setText("完善信息");
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.mine_compro_text);
        ((ImageButton) findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_action = (TextView) findViewById(R.id.tv_action);
        tv_action.setText("去完善");
        tv_action.setVisibility(View.VISIBLE);
        tv_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context comes from BaseActivity. Finishing right after startActivity keeps this
                // screen out of the back stack.
                startActivity(new Intent(context, UserInfoActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume rather than onCreate, so the white bar is applied again each time the
        // screen comes back to the front.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
    }
}
