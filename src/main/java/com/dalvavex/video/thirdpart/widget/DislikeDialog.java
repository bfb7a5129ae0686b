/*
 * Shows a bottom-anchored, full-width dialog where the user picks dislike reasons from a
 * FlowCenterLayout, then confirms or cancels. The builder creates the dialog from an Activity and
 * passes it the reasons and the listener. The constructor inflates the views, sets the window's
 * gravity and animation, and then attaches listeners, in that order, because the listeners need
 * the inflated views. The confirm button's label and color follow whether any reason is selected.
 * Back-key release, confirm and outside touches are reported to the DislikeActionListener when one
 * has been set.
 */
package com.dalvavex.video.thirdpart.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.DislikeReasonArray;

import java.util.List;

public class DislikeDialog extends Dialog {

    private Activity activity;

    private View contentView;
    private FlowCenterLayout reasonLayout;
    private View cancelView;
    private TextView notInterestedView;

    private DislikeActionListener listener;

    public DislikeDialog(@NonNull Context context) {
        super(context, R.style.bottom_in_dialog_theme);

        // The context must be an Activity or this cast throws. show uses the activity to skip
        // showing when it is finishing.
        activity = (Activity)context;

        initViews();
        configureWindow();
        bindListeners();
    }

    private void initViews() {
        // Views are inflated in the constructor, before onCreate, so that bindListeners and
        // setReasons can reach them. onCreate later installs contentView as the dialog content.
        contentView = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.dislike_dialog_layout, null);
        reasonLayout = (FlowCenterLayout) contentView.findViewById(R.id.dislike_layout_dislikechoices);
        cancelView = contentView.findViewById(R.id.dislike_dialog_cancel_view);
        notInterestedView = (TextView) contentView.findViewById(R.id.dislike_dialog_notinterrest);
    }

    private void configureWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_in_dialog_style);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    private void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        notInterestedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the selection is read; the child views keep their
                // selected state, so the list is still complete.
                dismiss();

                List<DislikeReasonArray.DislikeReason> reasons = reasonLayout.getSelectedChoices();
                if (listener != null) {
                    listener.onSubmit(reasons);
                }
            }
        });

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of the back key is reported. Returning false leaves the dialog's
                // normal back handling to run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
                    listener.onBackPressed();
                }
                return false;
            }
        });

        reasonLayout.setFlowLayoutSelected(new FlowCenterLayout.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean hasSelection) {
                // Skips the update when the button's selected flag already matches, so only a
                // change between no selection and some selection alters the label and color.
                if (hasSelection == notInterestedView.isSelected()) {
                    return;
                }

                if (hasSelection) {
                    notInterestedView.setText(AppContextHolder.getContext().getString(R.string.finish));
                    notInterestedView.setTextColor(Color.parseColor("#FB3B3B"));

                } else {
                    notInterestedView.setText(AppContextHolder.getContext().getString(R.string.more_item_no_interest));
                    notInterestedView.setTextColor(Color.parseColor("#333333"));
                }
                // The button's selected flag records which label is showing, for the comparison
                // above.
                notInterestedView.setSelected(hasSelection);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event is checked, so one outside gesture is reported once. super still
        // runs so that the dialog's own outside-touch handling applies.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isTouchOutside(getContext(), event)
                && listener != null) {
            listener.onOutsideTouch();
        }
        return super.onTouchEvent(event);
    }


    private boolean isTouchOutside(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The touch slop widens the window bounds. For example, with width 1080 and slop 20, x
        // 1101 counts as outside and x 1095 does not.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop)
                || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView);

        Window window = getWindow();
        // Removing the decor padding and setting the width to MATCH_PARENT lets the content span
        // the full screen width at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Asks for ACTION_OUTSIDE events for touches outside the window, which onTouchEvent then
        // tests.
        window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
    }

    @Override
    public void show() {
        // The dialog is not shown while the owning activity is missing or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        super.show();
    }

    /**
     * Called from the builder. It appends views to any reason views already present.
     */
    private void setReasons(DislikeReasonArray reasons) {
        reasonLayout.setDataList(reasons);
    }

    /**
     * A null listener leaves the current one unchanged.
     */
    private void setListener(DislikeActionListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public interface DislikeActionListener {
        /**
         * Called when the back key is pressed
         */
        void onBackPressed();

        /**
         * Called when a user make a decision on reasons he selected.
         *
         * @param reasons the selected reasons
         */
        void onSubmit(List<DislikeReasonArray.DislikeReason> reasons);

        /**
         * called when a user touches outside the dislike dialog
         */
        void onOutsideTouch();
    }

    /**
     * Collects an Activity, reasons and a listener; each call to build creates a new dialog from
     * them.
     */
    public static class DislikeDialogBuilder {

        private Activity activity;

        private DislikeReasonArray reasons;
        private DislikeActionListener listener;

        public DislikeDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public DislikeDialog build() {
            DislikeDialog dialog = new DislikeDialog(activity);

            // Null or empty reasons leave the reason layout without items.
            dialog.setReasons(reasons);
            if (listener != null) {
                dialog.setListener(listener);
            }

            return dialog;
        }

        public DislikeDialogBuilder setReasons(DislikeReasonArray reasons) {
            this.reasons = reasons;
            return this;
        }

        public DislikeDialogBuilder setListener(DislikeActionListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
