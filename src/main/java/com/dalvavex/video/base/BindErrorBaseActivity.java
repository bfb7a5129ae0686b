/*
 * Turns the result of a bind request into an error dialog, and hides the soft keyboard when a
 * touch lands outside the focused EditText. onActivityResult maps each request code to its message
 * string. showBindError then decides from the result code and the returned Intent whether to call
 * showBindErrorDialog, and that method builds a dialog only when its flag is set.
 * dispatchTouchEvent checks every down event before passing it on unchanged.
 */
package com.dalvavex.video.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.R;
import com.zensato.ui.CommonDialog;

public abstract class BindErrorBaseActivity extends ScrollbackBaseActivity
{
    /**
     * Consecutive request codes that onActivityResult uses to pick the message; a subclass must
     * start the bind activity with one of them for a dialog to appear.
     */
    public static final int REQUEST_BIND_NORMAL = 6950;
    public static final int REQUEST_BIND_REDPKG = REQUEST_BIND_NORMAL + 1;
    public static final int REQUEST_BIND_COMMENT = REQUEST_BIND_REDPKG + 1;
    public static final int REQUEST_BIND_BARRAGE = REQUEST_BIND_COMMENT + 1;
    public static final int REQUEST_BIND_UPLOAD = REQUEST_BIND_BARRAGE + 1;

    /**
     * Only this result code counts as success; any other code is treated as a failure.
     */
    public static final int RESULT_SUCCESS = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Codes outside the five bind codes skip all of this and only reach super.
        // REQUEST_BIND_NORMAL passes false, so it never shows a dialog; the other four pass true.
        String errorMessage;
        switch (requestCode)
        {
            case REQUEST_BIND_NORMAL:
                errorMessage = getResources().getString(R.string.bind_error_dialog_content_normal);
                showBindError(resultCode, data, errorMessage, false);
                break;
            case REQUEST_BIND_REDPKG:
                errorMessage = getResources().getString(R.string.bind_error_dialog_content_redpkg);
                showBindError(resultCode, data, errorMessage, true);
                break;
            case REQUEST_BIND_COMMENT:
                errorMessage = getResources().getString(R.string.bind_error_dialog_content_comment);
                showBindError(resultCode, data, errorMessage, true);
                break;
            case REQUEST_BIND_BARRAGE:
                errorMessage = getResources().getString(R.string.bind_error_dialog_content_barrage);
                showBindError(resultCode, data, errorMessage, true);
                break;
            case REQUEST_BIND_UPLOAD:
                errorMessage = getResources().getString(R.string.bind_error_dialog_content_upload);
                showBindError(resultCode, data, errorMessage, true);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showBindError(int resultCode, Intent data, String errorMessage, boolean isToastShow)
    {
        // A success with no returned Intent still ends in the dialog, while a success with an
        // Intent shows nothing.
        if(RESULT_SUCCESS == resultCode)
        {
            showBindErrorWithoutData(data, errorMessage, isToastShow);
        }
        else
        {
            showBindErrorDialog(errorMessage, isToastShow);
        }
    }

    private void showBindErrorWithoutData(Intent data, String errorMessage, boolean isToastShow)
    {
        if(data == null)
        {
            showBindErrorDialog(errorMessage, isToastShow);
        }
    }

    private void showBindErrorDialog(String errorMessage, boolean isToastShow)
    {
        // When the flag is false, nothing is shown at all.
        if (!isToastShow)
        {
             return;
        }
        new CommonDialog.Builder(BindErrorBaseActivity.this)
                .setButtonListener(new CommonDialog.OnDialogButtonListener() {
                    @Override
                    public void onNegativeClick(DialogInterface dialogInterface) {
                        // Only the negative button dismisses in this listener; the positive button
                        // and the cancel listener do nothing here.
                        dialogInterface.dismiss();
                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialogInterface) {

                    }
                }).setTitle(AppContextHolder.getContext().getString(R.string.bind_error_dialog_title))
                .setMessage(errorMessage)
                .setNegativeText(AppContextHolder.getContext().getString(R.string.cancel))
                .setPositiveText(AppContextHolder.getContext().getString(R.string.bind_error_dialog_ok))
                .setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                }).create().show();
    }

    /**
     * 点击EditText外部时收起软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event is checked, and the event always goes on to super, so the touched
        // view still receives it after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断触摸点是否在当前聚焦的EditText之外
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent ev){
        // With no focus, or focus on something other than an EditText, the keyboard is not hidden.
        // The bounds use the view's window position plus its size, with the edges excluded. For an
        // EditText at (40, 300) sized 200x50, a touch at (100, 320) keeps the keyboard, while a
        // touch at (100, 400), or exactly at x = 40, hides it.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
