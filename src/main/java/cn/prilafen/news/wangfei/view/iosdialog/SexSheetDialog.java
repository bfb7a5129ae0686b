package cn.prilafen.news.wangfei.view.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilafen.news.R;

/**
 * A bottom sheet to pick the gender: "男" gives "0", "女" gives "1" (the codes the profile stores);
 * the current one is ticked.
 */
public class SexSheetDialog {
    private static final String[] NAMES = {"男", "女"};
    private final Context context;
    private final String gender;
    private Dialog dialog;
    private OnSheetItemClickListener listener;

    public interface OnSheetItemClickListener {
        void onClick(String gender);
    }

    public SexSheetDialog(Context context, String gender) {
        this.context = context;
        this.gender = gender;
    }

    public SexSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        LinearLayout content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        for (int i = 0; i < NAMES.length; i++) {
            final String code = String.valueOf(i);
            TextView item = new TextView(context);
            item.setText(code.equals(gender) ? NAMES[i] + " ✓" : NAMES[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(18);
            item.setPadding(0, 30, 0, 30);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(code);
                    }
                }
            });
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return this;
    }

    public SexSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public SexSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void setDialogClickListener(OnSheetItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
