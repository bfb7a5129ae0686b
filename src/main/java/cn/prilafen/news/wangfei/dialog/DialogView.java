/*
 * Wraps a plain Dialog built around a caller's view; the setters change its window and can be
 * called before showDialog shows it, and dismissDialog hides it.
 */
package cn.prilafen.news.wangfei.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog around a given view: where it sits, full width or not, dim behind or not, with the given
 * window animation style.
 */
public class DialogView {
    private final Dialog dialog;

    public DialogView(Context context, View view, int animationStyle) {
        dialog = new Dialog(context);
        // Must come before setContentView, since Android refuses window features once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setWindowAnimations(animationStyle);
        // A transparent window background lets the given view's own background and shape show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
    }

    public void setFullWidth(boolean fullWidth) {
        // Edits the window's current attributes and writes them back, so only the width changes.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = fullWidth ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setDimBehind(boolean dim) {
        if (dim) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
