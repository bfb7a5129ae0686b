/*
 * Builds a dialog that shows up to four tappable text rows plus an optional cancel row, or else
 * hosts a caller-supplied layout or view, under the bottom-in dialog theme. DialogBuilder holds
 * texts, colors, cancelability and a listener until create() makes a default-layout dialog and
 * pushes each value into it. Each row setter shows or hides a row and its divider together,
 * depending on whether its text is empty. A row click dismisses the dialog and then routes by view
 * id to the listener. Every constructor ends with applyWindowStyle, which stretches bottom-gravity
 * dialogs to the full display width.
 */
package com.zensato.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvavex.video.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds its values in plain fields, because no views exist until create(); calling setters
     * after create() does not change a dialog already built.
     */
    public static final class DialogBuilder {

        private String firstText;

        private int firstColor;

        private String secondText;

        private int secondColor;

        private String thirdText;

        private int thirdColor;

        private String fourthText;

        private int fourthColor;

        private Context context;
        /**
         * Builder default is true, so a dialog built without setCancelable can still be cancelled
         * by the back key.
         */
        private boolean cancelable = true;

        /**
         * May stay null; create() passes it to setListener, which ignores null.
         */
        public OnDialogButtonClickListener listener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Uses the one-argument constructor, so the rows are bound before the text setters run and
         * the cancel row is wired. Rows never given text still hold null, so TextUtils.isEmpty
         * hides them, and their color of 0 is never shown.
         */
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setFirstText(firstText, firstColor);
            dialog.setSecondText(secondText, secondColor);
            dialog.setThirdText(thirdText, thirdColor);
            dialog.setFourthText(fourthText, fourthColor);
            dialog.setListener(listener);
            return dialog;
        }

        /**
         * The one-argument overloads look up the shared title color from the context's resources
         * at call time and then delegate to the two-argument form.
         */
        public DialogBuilder setFirstText(String firstText) {
            return setFirstText(firstText, context.getResources().getColor(R.color.common_list_title_color));
        }

        public DialogBuilder setFirstText(String firstText, int firstColor) {
            this.firstText = firstText;
            this.firstColor = firstColor;
            return this;
        }

        public DialogBuilder setSecondText(String secondText) {
            return setSecondText(secondText, context.getResources().getColor(R.color.common_list_title_color));
        }

        public DialogBuilder setSecondText(String secondText, int secondColor) {
            this.secondText = secondText;
            this.secondColor = secondColor;
            return this;
        }

        public DialogBuilder setThirdText(String thirdText) {
            return setThirdText(thirdText, context.getResources().getColor(R.color.common_list_title_color));
        }

        public DialogBuilder setThirdText(String thirdText, int thirdColor) {
            this.thirdText = thirdText;
            this.thirdColor = thirdColor;
            return this;
        }

        public DialogBuilder setFourthText(String fourthText) {
            return setFourthText(fourthText, context.getResources().getColor(R.color.common_list_title_color));
        }

        public DialogBuilder setFourthText(String fourthText, int fourthColor) {
            this.fourthText = fourthText;
            this.fourthColor = fourthColor;
            return this;
        }

        public DialogBuilder setListener(OnDialogButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

    }


    /**
     * Only Gravity.BOTTOM makes applyWindowStyle change the window; any other value leaves the
     * theme's window settings alone.
     */
    private int gravity = Gravity.BOTTOM;

    /**
     * Default four-row layout with the cancel row shown and clickable.
     */
    public CustomDialog(Context context) {
        super(context, R.style.bottom_in_dialog_theme);
        gravity = Gravity.BOTTOM;
        // 底部填充，宽度填充
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 填充
        View view = inflateContent(context, R.layout.custom_dialog_default);
        addContentView(view, params);
        bindDefaultViews(view);
        applyWindowStyle();
    }

    /**
     * The layout is inflated but no row views are bound, so setFirstText and the other row setters
     * do nothing and onClick is never registered by this class.
     */
    public CustomDialog(Context context, int contentResId, int gravity) {
        super(context, R.style.bottom_in_dialog_theme);
        this.gravity = gravity;
        // 底部填充，宽度填充
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 填充
        addContentView(inflateContent(context, contentResId), params);
        applyWindowStyle();
    }

    /**
     * inflateContent is not called here, so contentView stays null and getContentView returns null
     * for dialogs made this way.
     */
    public CustomDialog(Context context, View view, int gravity) {
        super(context, R.style.bottom_in_dialog_theme);
        this.gravity = gravity;
        // 填充
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(view, params);
        applyWindowStyle();
    }


    /**
     * These stay null unless a constructor that calls bindViews ran; the row setters check for
     * that.
     */
    private TextView firstText;
    private View firstDivider;

    private TextView secondText;
    private View secondDivider;

    private TextView thirdText;
    private View thirdDivider;

    private TextView fourthText;
    private View fourthDivider;

    /**
     * Passing false hides the whole cancel container and leaves the cancel button without a click
     * listener.
     */
    public CustomDialog(Context context, boolean isShowCancelView) {
        super(context, R.style.bottom_in_dialog_theme);
        gravity = Gravity.BOTTOM;
        // 底部填充，宽度填充
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 填充
        View view = inflateContent(context, R.layout.custom_dialog_default);
        addContentView(view, params);
        bindViews(view, isShowCancelView);
        applyWindowStyle();
    }

    /**
     * Assumes the inflated layout contains every id looked up here, since the TextView casts and
     * setOnClickListener calls run on the lookup results.
     */
    private void bindViews(View view, boolean isShowCancelView) {
        firstText = (TextView) view.findViewById(R.id.first_name);
        secondText = (TextView) view.findViewById(R.id.second_name);
        thirdText = (TextView) view.findViewById(R.id.third_name);
        fourthText = (TextView) view.findViewById(R.id.fourth_name);
        firstDivider = view.findViewById(R.id.first_divider_line);
        secondDivider = view.findViewById(R.id.second_divider_line);
        thirdDivider = view.findViewById(R.id.third_divider_line);
        fourthDivider = view.findViewById(R.id.fourth_divider_line);
        firstText.setOnClickListener(this);
        secondText.setOnClickListener(this);
        thirdText.setOnClickListener(this);
        fourthText.setOnClickListener(this);
        // Only the inner cancel button is wired; the outer cancel_view container is what gets
        // hidden when the row is not wanted.
        if (isShowCancelView) {
            view.findViewById(R.id.custom_dialog_cancel).setOnClickListener(this);
        } else {
            view.findViewById(R.id.custom_dialog_cancel_view).setVisibility(View.GONE);
        }
    }

    private void bindDefaultViews(View view) {
        bindViews(view, true);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before dispatch, so every callback runs after dismiss() was already called,
        // and a click with no listener still closes the dialog.
        dismiss();
        if (v.getId() == R.id.first_name) {
            if (listener != null) {
                listener.onFirstClick(this);
            }
        } else if (v.getId() == R.id.second_name) {
            if (listener != null) {
                listener.onSecondClick(this);
            }
        } else if (v.getId() == R.id.third_name) {
            if (listener != null) {
                listener.onThirdClick(this);
            }
        } else if (v.getId() == R.id.fourth_name) {
            if (listener != null) {
                listener.onFourthClick(this);
            }
        } else if (v.getId() == R.id.custom_dialog_cancel) {
            if (listener != null) {
                listener.onCancelClick(this);
            }
        }
    }

    /**
     * One callback per row plus cancel; each receives this dialog as a DialogInterface.
     */
    public interface OnDialogButtonClickListener {
        void onFirstClick(DialogInterface dialog);

        void onSecondClick(DialogInterface dialog);

        void onThirdClick(DialogInterface dialog);

        void onFourthClick(DialogInterface dialog);

        void onCancelClick(DialogInterface dialog);
    }


    /**
     * Does nothing when the row is unbound. Null or "" hides the text and its divider; any
     * non-empty text shows both again, so a hidden row can be brought back. For example, "" gives
     * GONE for both, and "Share" gives VISIBLE with that text in the given color.
     */
    public void setFirstText(String text, int textColor) {
        if (firstText != null && firstDivider != null) {
            if (TextUtils.isEmpty(text)) {
                firstText.setVisibility(View.GONE);
                firstDivider.setVisibility(View.GONE);
            } else {
                firstText.setVisibility(View.VISIBLE);
                firstDivider.setVisibility(View.VISIBLE);
                firstText.setText(text);
                firstText.setTextColor(textColor);
            }
        }

    }

    /**
     * Same show-or-hide rule as setFirstText, applied to the second row and divider.
     */
    public void setSecondText(String text, int textColor) {
        if (secondText != null && secondDivider != null) {
            if (TextUtils.isEmpty(text)) {
                secondText.setVisibility(View.GONE);
                secondDivider.setVisibility(View.GONE);
            } else {
                secondText.setVisibility(View.VISIBLE);
                secondDivider.setVisibility(View.VISIBLE);
                secondText.setText(text);
                secondText.setTextColor(textColor);
            }
        }

    }

    /**
     * Same show-or-hide rule as setFirstText, applied to the third row and divider.
     */
    public void setThirdText(String text, int textColor) {
        if (thirdText != null && thirdDivider != null) {
            if (TextUtils.isEmpty(text)) {
                thirdText.setVisibility(View.GONE);
                thirdDivider.setVisibility(View.GONE);
            } else {
                thirdText.setVisibility(View.VISIBLE);
                thirdDivider.setVisibility(View.VISIBLE);
                thirdText.setText(text);
                thirdText.setTextColor(textColor);
            }
        }

    }

    /**
     * Same show-or-hide rule as setFirstText, applied to the fourth row and divider.
     */
    public void setFourthText(String text, int textColor) {
        if (fourthText != null && fourthDivider != null) {
            if (TextUtils.isEmpty(text)) {
                fourthText.setVisibility(View.GONE);
                fourthDivider.setVisibility(View.GONE);
            } else {
                fourthText.setVisibility(View.VISIBLE);
                fourthDivider.setVisibility(View.VISIBLE);
                fourthText.setText(text);
                fourthText.setTextColor(textColor);
            }
        }

    }

    private OnDialogButtonClickListener listener;

    /**
     * A null argument is ignored, so a listener once set cannot be cleared this way; the earlier
     * one stays.
     */
    public void setListener(OnDialogButtonClickListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * No-op implementation of every callback, so a caller can subclass it and override only the
     * clicks it cares about.
     */
    public static class EmptyDialogListener implements OnDialogButtonClickListener {

        @Override
        public void onFirstClick(DialogInterface dialog) {

        }

        @Override
        public void onSecondClick(DialogInterface dialog) {

        }

        @Override
        public void onThirdClick(DialogInterface dialog) {

        }

        @Override
        public void onFourthClick(DialogInterface dialog) {

        }

        @Override
        public void onCancelClick(DialogInterface dialog) {

        }
    }


    /**
     * Custom layout anchored at the bottom, so applyWindowStyle applies the full-width bottom
     * styling.
     */
    public CustomDialog(Context context, int contentResId) {
        this(context, contentResId, Gravity.BOTTOM);
    }


    /**
     * For bottom gravity, this sets the window gravity and slide animation, then reads the display
     * width through the application context's WindowManager. On a display 1080 px wide, the window
     * width becomes 1080, overriding whatever width the theme gave.
     */
    public void applyWindowStyle() {
        if (Gravity.BOTTOM == gravity) {
            Window mWindow = getWindow();
            mWindow.setGravity(gravity);
            mWindow.setWindowAnimations(R.style.bottom_in_dialog_style);
            int width; //新宽度
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) getContext().getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels; //宽全屏
            setWindowWidth(width);
        }
    }

    /**
     * Reads the current window attributes, changes only the width, and writes them back so the
     * other attributes keep their values.
     */
    private void setWindowWidth(int width) {
        Window mWindow = getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.width = width;
        mWindow.setAttributes(params);
    }

    /**
     * Inflates with a null parent, so the root's XML layout params are not applied; the
     * MATCH_PARENT params passed to addContentView take their place. It also records the view for
     * getContentView.
     */
    private View inflateContent(Context context, int resId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(resId, null);
        return contentView;
    }

    private View contentView;

    /**
     * Returns the view inflated by the most recent inflateContent call, or null when the dialog
     * was built around a caller-supplied view.
     */
    public View getContentView() {
        return contentView;
    }

}
