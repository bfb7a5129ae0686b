package cn.prilafen.news.wangfei.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import cn.prilafen.news.R;

/**
 * The "registered" notice that RegisterActivity shows for a moment before it moves on.
 */
public class EnrollDialog extends Dialog {

    public EnrollDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_enroll);
        setCancelable(false);
    }
}
