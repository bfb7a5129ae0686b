/*
 * A Dialog built from the common_dialog layout with a title, scrollable text, optional custom
 * areas and two buttons. It sits at the bottom at full screen width, or at another gravity at nine
 * tenths of the width. Callers fill in a Builder, which only stores values in a Params object.
 * create builds a dialog with the chosen gravity, and apply copies the stored values onto its
 * views, wiring both buttons to one shared click listener that calls the OnDialogButtonListener
 * and then dismisses. The public constructor gives a bottom dialog, while a Builder defaults to
 * centred.
 */
package com.zensato.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvavex.utils.NumberParser;
import com.dalvavex.video.R;

public class CommonDialog extends Dialog
{
    
    private LinearLayout buttonLayout;
    
    // 中间间隔
    private View centerSpace;
    
    private Button positiveButton;
    
    private Button negativeButton;
    
    private TextView titleView;
    
    private TextView contentView;
    
    private ScrollView contentScroll;
    
    /**
     * Screen height in pixels, read in setupWindow. The layout listener in Params.apply uses it to
     * cap the text area.
     */
    private int screenHeight;
    
    private LinearLayout customContent;
    
    private RelativeLayout fullCustomContent;
    
    private RelativeLayout belowContent;
    
    /**
     * Assigned in the private constructor before initViews runs, because setupWindow reads it to
     * pick the animation and the width.
     */
    private int gravity = Gravity.BOTTOM;
    
    private boolean flag;
    
    public CommonDialog(Context context)
    {
        // The public entry point. Only the private constructor, reached through Params.create,
        // allows another gravity.
        this(context, Gravity.BOTTOM);
    }
    
    private ImageView imageView;
    
    private TextView titleTextView;
    
    private View spaceView;
    
    private CommonDialog(Context context, int gravity)
    {
        super(context, R.style.bottom_in_dialog_theme);
        this.gravity = gravity;
        // Must follow the gravity assignment, since setupWindow inside initViews reads it.
        initViews();
    }
    
    private void initViews()
    {
        // Touches outside the window do not cancel the dialog.
        setCanceledOnTouchOutside(false);
        
        // Must come before the findViewById calls, which return null until a content view is set.
        setContentView(R.layout.common_dialog);
        
        buttonLayout = (LinearLayout)findViewById(R.id.common_dialog_btn_layout);
        
        positiveButton = (Button)findViewById(R.id.common_dialog_positive_btn);
        
        centerSpace = findViewById(R.id.common_dialog_center_space);
        negativeButton = (Button)findViewById(R.id.common_dialog_negative_btn);
        titleView = (TextView)findViewById(R.id.common_dialog_title);
        contentView = (TextView)findViewById(R.id.common_dialog_content);
        contentScroll = (ScrollView)findViewById(R.id.common_dialog_content_scroll);
        customContent = (LinearLayout)findViewById(R.id.custom_dialog_content);
        fullCustomContent = (RelativeLayout)findViewById(R.id.full_custom_dialog_content);
        belowContent = (RelativeLayout)findViewById(R.id.custom_dialog_view_below_content);
        // Runs after the views are looked up; it only changes window attributes.
        setupWindow();
        
    }
    
    /**
     * 设置dialog窗口属性。
     */
    private void setupWindow()
    {
        Window window = getWindow();
        window.setGravity(gravity);
        DisplayMetrics dm = new DisplayMetrics();
        // Takes the full pixel size of the default display through the application context's
        // WindowManager.
        WindowManager wm = (WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Example: a 1080-pixel-wide screen gives a width of 1080 for bottom dialogs, and 1080 * 9
        // / 10 = 972 otherwise; integer division drops any fraction.
        if (Gravity.BOTTOM == gravity)
        {
            window.setWindowAnimations(R.style.bottom_in_dialog_style);
            setWidth(screenWidth);
        }
        else
        {
            setWidth(screenWidth * 9 / 10);
        }
    }
    
    private void setWidth(int width)
    {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the width changes; the other window attributes are written back as they were read.
        lp.width = width;
        window.setAttributes(lp);
    }
    
    public void setContent(String content)
    {
        if (contentView != null)
        {
            contentView.setText(content);
        }
    }
    
    /**
     * @param titleText
     */
    public void setTitleText(CharSequence titleText)
    {
        if (titleView != null)
        {
            titleView.setText(titleText);
        }
    }
    
    public void setContentGravity(int contentGravity)
    {
        // -1 means "not set", matching the default of Params.contentGravity, and leaves the
        // layout's own gravity in place.
        if (contentGravity != -1 && contentView != null)
        {
            contentView.setGravity(contentGravity);
        }
    }
    
    /**
     * 添加自定义的布局，代替文字内容显示
     * 
     * @param view
     */
    public void setCustomContent(View view)
    {
        setCustomContent(view, null);
    }
    
    /**
     * @param view
     * @param margin
     */
    public void setCustomContent(View view, Margins margin)
    {
        if (view == null)
        {
            return;
        }
        // Hides the scrolling text area so that the custom view replaces the message instead of
        // sitting beside it.
        if (contentScroll != null)
        {
            contentScroll.setVisibility(View.GONE);
        }
        if (customContent != null)
        {
            customContent.setVisibility(View.VISIBLE);
            if (margin != null)
            {
                // The cast requires that customContent sits in a RelativeLayout in common_dialog;
                // other parent layout params would throw ClassCastException.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)customContent.getLayoutParams();
                lp.topMargin = margin.top;
                lp.bottomMargin = margin.bottom;
                lp.leftMargin = margin.left;
                lp.rightMargin = margin.right;
                customContent.setLayoutParams(lp);
            }
            // Views are added, not replaced, so two calls stack both views. A view that already
            // has a parent makes addView throw.
            customContent.addView(view);
        }
    }
    
    /**
     * 添加自定义内容
     * 
     * @param view
     */
    public void setFullCustomContent(View view)
    {
        setFullCustomContent(view, null);
    }
    
    /**
     * @param view
     * @param margin
     */
    public void setFullCustomContent(View view, Margins margin)
    {
        if (view == null)
        {
            return;
        }
        if (fullCustomContent != null)
        {
            // Unlike setCustomContent, the text area stays visible; this area is shown in addition
            // to it.
            fullCustomContent.setVisibility(View.VISIBLE);
            
            if (margin != null)
            {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)fullCustomContent.getLayoutParams();
                lp.topMargin = margin.top;
                lp.bottomMargin = margin.bottom;
                lp.leftMargin = margin.left;
                lp.rightMargin = margin.right;
                fullCustomContent.setLayoutParams(lp);
            }
            
            // Adds to any views already present, so repeated calls stack them.
            fullCustomContent.addView(view);
        }
    }
    
    /**
     * 设置在内容下方显示的自定义内容区域，
     * 
     * @param view
     */
    public void setBelowContent(View view)
    {
        if (view == null)
        {
            return;
        }
        if (belowContent != null)
        {
            belowContent.setVisibility(View.VISIBLE);
            // Adds without removing earlier views; a null view returned above leaves this area
            // hidden.
            belowContent.addView(view);
        }
    }
    
    /**
     * 获取确定按钮
     * 
     * @return
     */
    public Button getPositiveButton()
    {
        return positiveButton;
    }
    
    /**
     * 获取取消按钮
     * 
     * @return
     */
    public Button getNegativeButton()
    {
        return negativeButton;
    }
    
    /**
     * Called by the shared button listener before the optional dismiss, with the dialog last
     * passed to apply.
     */
    public interface OnDialogButtonListener
    {
        void onPositiveClick(DialogInterface dialog);
        
        void onNegativeClick(DialogInterface dialog);
    }
    
    /**
     * Kept in Params; its class name appears in the message built by describe.
     */
    public interface OnOptionClickListener
    {
        void onOptionClick(int opcode, boolean value);
    }
    
    /**
     * Margins copied onto the RelativeLayout params of a custom area. The values are used as raw
     * pixels, with no density conversion.
     */
    public static class Margins
    {
        public int left;
        
        public int top;
        
        public int right;
        
        public int bottom;
        
        public Margins(int l, int t, int r, int b)
        {
            left = l;
            top = t;
            right = r;
            bottom = b;
        }
    }
    
    /**
     * Holds every Builder setting until apply runs. It also keeps the dialog it was last applied
     * to, which the button listener and describe use.
     */
    private static final class Params
    {
        private CharSequence title;
        
        private int titleAnchorId;
        
        private int titleColor;
        
        private CharSequence message;
        
        private String subtitle;
        
        private View customView;
        
        private Margins customViewMargins;
        
        private View fullCustomView;
        
        private Margins fullCustomViewMargins;
        
        private View belowContentView;
        
        private final Context context;
        
        private String positiveText;
        
        private String negativeText;
        

        
        private boolean hidePositive;
        
        private boolean hideNegative;
        
        private OnDialogButtonListener buttonListener;
        
        private OnCancelListener cancelListener;
        
        private OnDismissListener dismissListener;
        
        private boolean cancelable;
        
        private OnOptionClickListener optionListener;
        
        /**
         * True by default, so either button closes the dialog after its callback unless the caller
         * turns this off.
         */
        private boolean dismissOnClick = true;
        
        /**
         * Overwritten by each apply, so the shared click listener always reports the most recent
         * dialog.
         */
        private CommonDialog dialog;
        
        /**
         * -1 means "not set", so apply leaves the layout's text gravity alone.
         */
        private int contentGravity = -1;
        
        private Params(Context context)
        {
            this.context = context;
        }
        
        /**
         * Works on an existing dialog, so Builder.apply can restyle a dialog made elsewhere. It
         * returns the same object it was given.
         */
        private CommonDialog apply(CommonDialog dialog)
        {
            this.dialog = dialog;
            if (hidePositive)
            {
                this.dialog.positiveButton.setVisibility(View.GONE);
                // The spacer between the buttons is hidden when either button is hidden, and none
                // of the else branches makes it visible again.
                this.dialog.centerSpace.setVisibility(View.GONE);
            }
            else
            {
                this.dialog.positiveButton.setVisibility(View.VISIBLE);
                this.dialog.positiveButton.setText(positiveText);
                this.dialog.positiveButton.setOnClickListener(buttonClickListener);
                // Colour order is the per-button colour first, then the shared button colour, else
                // the layout's colour. -1 marks a colour as unset, and Color.WHITE also equals -1,
                // so it counts as unset here.
                if(positiveColorSet != -1){
                    this.dialog.positiveButton.setTextColor(positiveColorSet);
                }else if(buttonTextColor != -1){
                    this.dialog.positiveButton.setTextColor(buttonTextColor);
                }
            }

            if (hideNegative)
            {
                this.dialog.negativeButton.setVisibility(View.GONE);
                this.dialog.centerSpace.setVisibility(View.GONE);
            }
            else
            {
                this.dialog.negativeButton.setVisibility(View.VISIBLE);
                this.dialog.negativeButton.setText(negativeText);
                this.dialog.negativeButton.setOnClickListener(buttonClickListener);
                if(negativeColorSet != -1){
                    this.dialog.negativeButton.setTextColor(negativeColorSet);
                }else if(buttonTextColor != -1){
                    this.dialog.negativeButton.setTextColor(buttonTextColor);
                }
            }
            // The whole button row disappears only when both buttons are hidden.
            if (hidePositive && hideNegative)
            {
                this.dialog.buttonLayout.setVisibility(View.GONE);
            }
            else
            {
                this.dialog.buttonLayout.setVisibility(View.VISIBLE);
            }
            // Null listeners are passed on as well, which clears any listener set on the dialog
            // earlier.
            this.dialog.setOnCancelListener(cancelListener);
            this.dialog.setOnDismissListener(dismissListener);
            // The message is set even when null, which leaves the text view empty.
            this.dialog.contentView.setText(message);
            if (contentGravity != -1)
            {
                this.dialog.contentView.setGravity(contentGravity);
            }
            // Null views make these methods return early, so unset custom areas stay as the layout
            // defines them.
            this.dialog.setCustomContent(customView, customViewMargins);
            this.dialog.setFullCustomContent(fullCustomView, fullCustomViewMargins);
            this.dialog.setBelowContent(belowContentView);
            // The text height is known only after layout, so the scroll area is sized in a
            // global-layout callback.
            this.dialog.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                
                public void onGlobalLayout()
                {
                    int realHeight = Params.this.dialog.contentView.getMeasuredHeight();
                    // A height of 0 means the text has not been measured yet. The listener is
                    // removed only after a nonzero height has been handled.
                    if (realHeight != 0)
                    {
                        // Example: on a 1920-pixel-high screen the cap is 480. Text measuring 600
                        // fixes the scroll view at 480 so it scrolls, while text measuring 300
                        // leaves it wrap-content.
                        if (realHeight > Params.this.dialog.screenHeight * 0.25)
                        {
                            Params.this.dialog.contentScroll.getLayoutParams().height = (int)(Params.this.dialog.screenHeight * 0.25);
                        }
                        else
                        {
                            Params.this.dialog.contentScroll.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        }
                        NumberParser.removeOnGlobalLayoutListener(Params.this.dialog.contentView.getViewTreeObserver(), this);
                    }
                }
            });
            
            // TextUtils.isEmpty treats both null and "" as no title.
            if (TextUtils.isEmpty(title))
            {
                this.dialog.titleView.setVisibility(View.GONE);
            }
            else
            {
                
                this.dialog.titleView.setVisibility(View.VISIBLE);
                this.dialog.titleView.setText(title);
                // 0 means no anchor rule. Otherwise the three horizontal placement rules are
                // cleared first so they don't combine with the new one.
                if (titleAnchorId != 0)
                {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.dialog.titleView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    layoutParams.addRule(titleAnchorId);
                    this.dialog.titleView.setLayoutParams(layoutParams);
                }
            }
            
            // 0 means unset, so fully transparent black cannot be chosen as a title colour.
            if (titleColor != 0)
            {
                this.dialog.titleView.setTextColor(titleColor);
            }
            return this.dialog;
        }
        
        private int positiveColorSet=-1;
        private int negativeColorSet=-1;
        private int buttonTextColor=-1;
        /**
         * Defaults to centred, unlike the public constructor's bottom placement.
         */
        private int gravity = Gravity.CENTER;
        
        private CommonDialog create()
        {
            // Each call builds a new dialog from the same Params. apply overwrites Params.dialog,
            // so callbacks always receive the latest dialog created.
            CommonDialog dialog = new CommonDialog(context, gravity);
            return apply(dialog);
        }
        
        /**
         * One listener for both buttons, routed by view id. It reads buttonListener and
         * dismissOnClick at click time, so Builder changes made after create still take effect.
         */
        private final View.OnClickListener buttonClickListener = new View.OnClickListener()
        {
            
            public void onClick(View arg0)
            {
                int id = arg0.getId();
                if (id == R.id.common_dialog_positive_btn)
                {
                    if (buttonListener != null)
                    {
                        buttonListener.onPositiveClick(dialog);
                    }
                }
                else if (id == R.id.common_dialog_negative_btn)
                {
                    if (buttonListener != null)
                    {
                        buttonListener.onNegativeClick(dialog);
                    }
                }
                // Dismiss runs after the callback, so the callback sees a dialog that is still
                // showing. With dismissOnClick false the caller must dismiss.
                if (dismissOnClick)
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (IllegalArgumentException e)
                    {
                        // An IllegalArgumentException from dismiss is rethrown as a
                        // RuntimeException whose message carries the dialog text and listener
                        // class names.
                        throw new RuntimeException(describe(dialog, buttonListener, optionListener));
                    }
                }
            }
        };
        
        /**
         * 拼出对话框的标题、内容和监听器类名，作为异常信息
         * 
         * @param dialog
         * @return
         */
        private String describe(CommonDialog dialog, OnDialogButtonListener buttonListener,
            OnOptionClickListener optionListener)
        {
            // Example: with the title Delete, the content Sure? and no listeners, the result is
            // title:Delete;content:Sure?;outclass1:;outclass2:.
            CharSequence title = dialog.titleView.getText();
            CharSequence content = dialog.contentView.getText();
            String titleStr = "";
            String contentStr = "";
            Object outclass1 = "";
            Object outclass2 = "";
            if (title != null)
            {
                titleStr = title.toString();
            }
            
            if (content != null)
            {
                contentStr = content.toString();
            }
            
            if (buttonListener != null)
            {
                outclass1 = NumberParser.getClassName(buttonListener);
            }
            
            if (optionListener != null)
            {
                outclass2 = NumberParser.getClassName(optionListener);
            }
            return "title:" + titleStr + ";content:" + contentStr + ";outclass1:" + outclass1 + ";outclass2:"
                + outclass2;
        }
    }
    
    /**
     * Fluent front end in which each setter writes one Params field and returns this. No dialog is
     * touched until create or apply.
     */
    public static final class Builder
    {
        private final Params params;
        
        public Builder(Context context)
        {
            params = new Params(context);
        }
        
        public CommonDialog create()
        {
            return params.create();
        }
        
        public CommonDialog apply(CommonDialog dialog)
        {
            return params.apply(dialog);
        }
        
        public Builder setTitle(CharSequence t)
        {
            params.title = t;
            return this;
        }

        /**
         * 设置标题的布局规则，作为RelativeLayout.LayoutParams#addRule的参数
         * @param titleAnchorId
         * @return
         */
        public Builder setTitleAnchorId(int titleAnchorId) {
            // 0 leaves the layout's title position unchanged.
            params.titleAnchorId = titleAnchorId;
            return this;
        }
        
        public Builder setTitleColor(int color)
        {
            params.titleColor = color;
            return this;
        }
        
        public Builder setMessage(CharSequence message)
        {
            params.message = message;
            return this;
        }
        
        public Builder setSubtitle(String subtitle)
        {
            params.subtitle = subtitle;
            return this;
        }
        
        public Builder setCustomView(View v)
        {
            return setCustomView(v, null);
        }
        
        public Builder setCustomView(View v, Margins margin)
        {
            params.customView = v;
            params.customViewMargins = margin;
            return this;
        }
        
        /**
         * 添加自定义内容
         * 
         * @param v
         * @return
         */
        public Builder setFullCustomView(View v)
        {
            return setFullCustomView(v, null);
        }
        
        /**
         * @param v
         * @param margin
         * @return
         */
        public Builder setFullCustomView(View v, Margins margin)
        {
            params.fullCustomView = v;
            params.fullCustomViewMargins = margin;
            return this;
        }
        
        /**
         * 设置在内容下方的区域显示自定义内容
         * 
         * @param v
         * @return
         */
        public Builder setBelowContentView(View v)
        {
            params.belowContentView = v;
            return this;
        }
        
        public Builder setGravity(int gravity)
        {
            // Read only by create. apply on an existing dialog ignores it, because window gravity
            // is fixed when the dialog is constructed.
            params.gravity = gravity;
            return this;
        }
        
        public Builder setPositiveText(String positiveText)
        {
            params.positiveText = positiveText;
            return this;
        }
        
        public Builder setPositiveTextColor(int positiveTextColor)
        {
            params.positiveColorSet = positiveTextColor;
            return this;
        }
        
        public Builder setNegativeTextColor(int negativeTextColor)
        {
            params.negativeColorSet = negativeTextColor;
            return this;
        }
        
        public Builder setButtonTextColor(int buttonTextColor)
        {
            params.buttonTextColor = buttonTextColor;
            return this;
        }
        
        
        public Builder setNegativeText(String negativeText)
        {
            params.negativeText = negativeText;
            return this;
        }
        
        public Builder setButtonListener(OnDialogButtonListener listener)
        {
            params.buttonListener = listener;
            return this;
        }
        
        public Builder setCancelListener(OnCancelListener cancelListener)
        {
            params.cancelListener = cancelListener;
            return this;
        }
        
        public Builder setDismissListener(OnDismissListener dismissListener)
        {
            params.dismissListener = dismissListener;
            return this;
        }
        
        public Builder hideNegative()
        {
            // The hide flags can only be set, never cleared, through this Builder.
            params.hideNegative = true;
            return this;
        }
        
        public Builder hidePositive()
        {
            params.hidePositive = true;
            return this;
        }
        
        public Builder hideButtons()
        {
            params.hidePositive = true;
            params.hideNegative = true;
            return this;
        }
        
        public Builder setDismissOnClick(boolean dismissOnClick)
        {
            // With false, button clicks only call the listener and the dialog stays open.
            params.dismissOnClick = dismissOnClick;
            return this;
        }
        
        public Builder setOptionListener(OnOptionClickListener optionListener)
        {
            params.optionListener = optionListener;
            return this;
        }
        
        public Builder setCancelable(boolean cancelable)
        {
            params.cancelable = cancelable;
            return this;
        }
        
        /**
         * 设置内容对齐方式
         * 
         * @param gravity
         * @return
         */
        public Builder setContentGravity(int gravity)
        {
            // -1 keeps the layout's gravity, matching the default.
            params.contentGravity = gravity;
            return this;
        }
    }
    
}
