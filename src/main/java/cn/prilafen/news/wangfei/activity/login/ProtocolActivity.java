/*
 * Static screen: it sets the user_protocol layout and the title string. Its back button only
 * finishes the activity, which returns to whatever opened it.
 */
package cn.prilafen.news.wangfei.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.fragment.BaseActivity;

/**
 * The user agreement (extra type "1"), opened from the register screen.
 */
public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_protocol);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.news_protocol_title);
        ((ImageButton) findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
