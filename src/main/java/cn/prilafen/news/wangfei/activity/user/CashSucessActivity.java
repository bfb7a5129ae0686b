/*
 * Confirmation screen shown after a withdrawal succeeds. Its back arrow closes only itself, while
 * its button closes both this screen and the withdrawal list that opened it.
 */
package cn.prilafen.news.wangfei.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

public class CashSucessActivity extends BaseActivity {
    private TextView tv_title;
    private ImageButton leftButton;
    private Button bt_cash;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_success);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("提现");

        leftButton = findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashSucessActivity.this.finish();
            }
        });

        bt_cash=findViewById(R.id.bt_cash);
        bt_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on CashListActivity.instance, which CashListActivity's onCreate set, to
                // finish the list so the user does not land back on it.
                if (CashListActivity.instance != null) {
                    CashListActivity.instance.finish();
                }
                CashSucessActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

}
