/*
 * Builds an ActionSheetDialog with one row for each entry of NAMES; the row at index i stands for
 * the code String.valueOf(i). The row whose code equals the gender passed to the constructor gets
 * a tick appended. An unknown or null gender ticks no row.
 */
package cn.prilafen.news.wangfei.view.iosdialog;

import android.content.Context;

/**
 * A bottom sheet to pick the gender: "男" gives "0", "女" gives "1" (the codes the profile stores);
 * the current one is ticked.
 */
public class SexSheetDialog {
    private static final String[] NAMES = {"男", "女"};
    private final ActionSheetDialog sheet;
    private final String gender;
    private OnSheetItemClickListener listener;

    public interface OnSheetItemClickListener {
        void onClick(String gender);
    }

    public SexSheetDialog(Context context, String gender) {
        this.sheet = new ActionSheetDialog(context);
        this.gender = gender;
    }

    public SexSheetDialog builder() {
        sheet.builder();
        for (int i = 0; i < NAMES.length; i++) {
            final String code = String.valueOf(i);
            // A null colour makes ActionSheetDialog draw the row blue. The listener field is read
            // only when a row is tapped, so setDialogClickListener may be called after builder().
            sheet.addSheetItem(code.equals(gender) ? NAMES[i] + " ✓" : NAMES[i], null, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    if (listener != null) {
                        listener.onClick(code);
                    }
                }
            });
        }
        return this;
    }

    public SexSheetDialog setCancelable(boolean cancel) {
        sheet.setCancelable(cancel);
        return this;
    }

    public SexSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        sheet.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void setDialogClickListener(OnSheetItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        sheet.show();
    }
}
