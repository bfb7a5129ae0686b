package cn.prilafen.news.wangfei.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;

/**
 * Shown once, on the first start of the news tab to a user who is not logged in: logging in earns gold.
 * "Log in" opens LoginActivity; the close button only closes.
 */
public class GoldDialog extends Dialog {

    public GoldDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gold);
        findViewById(R.id.gold_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.putExtra("type", "finish");
                getContext().startActivity(intent);
                dismiss();
            }
        });
        findViewById(R.id.gold_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
