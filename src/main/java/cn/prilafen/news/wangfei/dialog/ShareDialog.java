/*
 * Shows a bottom-anchored share sheet whose four share rows and cancel label all route through a
 * single click handler. Each share row checks that the target client is installed, packs title,
 * description and URL into an Intent for the matching WX or QQ entry activity, and records the
 * share kind and URL in shared preferences before launching it. The constructor builds the view
 * tree through init, so show and dismiss can be called at any time afterwards, and each share path
 * dismisses the sheet itself.
 */
package cn.prilafen.news.wangfei.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilafen.news.R;
import com.dalvavex.utils.BitmapUtils;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wxapi.QQEntryActivity;
import cn.prilafen.news.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareDialog implements View.OnClickListener {

    private static final String TAG = "ShareDialog";
    private String title = "";
    private String description = "";
    private String webUrl = "";
    private String appname = "";
    private LinearLayout mWeixinFriendLl;
    private LinearLayout mQQLl;
    private LinearLayout mQZoneLl;
    private TextView mShareCancle;
    private LinearLayout mWeixinCircleLl;
    private Context mContext;
    private DialogView mDialogView;
    private Bitmap mShareThum;


    /**
     * Stores the share content, decodes the bundled drawable into a Bitmap, and builds the dialog
     * before reading the app label. If the package lookup throws NameNotFoundException, the trace
     * is printed and appname keeps its initial empty string.
     */
    public ShareDialog(Context context, String title, String description, String url) {
        Bitmap bitmap = BitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.dianjoy));
        this.mContext = context;
        this.mShareThum = bitmap;
        this.title = title;
        this.description = description;
        this.webUrl = url;
        this.init();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pk = pm.getPackageInfo(context.getPackageName(), 0);
            this.appname = context.getResources().getString(pk.applicationInfo.labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout with no parent and makes this object the listener for every row. It then
     * wraps the view in a DialogView that sits at the bottom, spans the full width, dims what lies
     * behind it and closes on an outside touch.
     */
    private void init() {
        View root = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_share, null);
        mWeixinCircleLl = (LinearLayout) root.findViewById(R.id.share_ll_weixin_circle);
        mWeixinCircleLl.setOnClickListener(this);
        mWeixinFriendLl = (LinearLayout) root.findViewById(R.id.share_ll_weixin_friend);
        mWeixinFriendLl.setOnClickListener(this);
        mQQLl = (LinearLayout) root.findViewById(R.id.share_ll_qq);
        mQQLl.setOnClickListener(this);
        mQZoneLl = (LinearLayout) root.findViewById(R.id.share_ll_qzone);
        mQZoneLl.setOnClickListener(this);
        mShareCancle = (TextView) root.findViewById(R.id.share_cancle);
        mShareCancle.setOnClickListener(this);

        mDialogView = new DialogView(mContext, root, R.style.share_dialog_animation);
        mDialogView.setGravity(Gravity.BOTTOM);
        mDialogView.setFullWidth(true);
        mDialogView.setCanceledOnTouchOutside(true);
        mDialogView.setDimBehind(true);
    }

    public void show() {
        if (mDialogView != null) {
            mDialogView.showDialog();
        }
    }

    public void dismiss() {
        if (mDialogView != null) {
            mDialogView.dismissDialog();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id: the circle row passes 1 and the friend row passes 0 to
        // shareToWX. Ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.share_ll_weixin_circle:
                this.shareToWX(1);
                break;
            case R.id.share_ll_weixin_friend:
                this.shareToWX(0);
                break;
            case R.id.share_ll_qq:
                this.shareToQQ();
                break;
            case R.id.share_ll_qzone:
                this.shareToQZone();
                break;
            case R.id.share_cancle:
                this.dismiss();
                break;
        }


    }

    /**
     * Registers the WX API and, if the client is installed, hands the share to WXEntryActivity.
     * Otherwise it shows a short toast. In both cases the dialog is dismissed at the end.
     */
    private void shareToWX(int flag) {
        IWXAPI api2 = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
        api2.registerApp("YOUR_WX_APP_ID");
        if (api2.isWXAppInstalled()) {
            Intent wxIntent = new Intent();
            SharedPreferences preferences = CommonUtil.getSharedPreferences(mContext);
            SharedPreferences.Editor editor = preferences.edit();
            wxIntent.setClass(mContext, WXEntryActivity.class);
            wxIntent.putExtra("type", "shareUrl");
            wxIntent.putExtra("name", title);
            wxIntent.putExtra("desc", description);
            wxIntent.putExtra("url", webUrl);
            // This is passed as the String "true" or "false", not as a boolean, so the receiver
            // must read it with a String getter.
            wxIntent.putExtra("isTimeline", flag == 1 ? "true" : "false");
            // The share_type codes are 1 for a WX friend, 2 for the WX circle, 3 for QQ and 4 for
            // QZone. The same preference keys are overwritten by whichever share runs last.
            editor.putString("share_type", flag == 1 ? "2" : "1");
            editor.putString("share_url", webUrl);
            // commit writes synchronously, so the values are stored before the entry activity
            // starts and reads them.
            editor.commit();
            mContext.startActivity(wxIntent);
        } else {
            ToastUtils.showShort("微信未安装");
        }
        this.dismiss();
    }

    private String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    /**
     * Launches QQEntryActivity with type "shareMessage" when the QQ client is present. If it is
     * absent, it toasts and dismisses the dialog at once.
     */
    private void shareToQQ() {
        if (CommonUtil.isQQClientInstalled(mContext)) {
            Intent intent = new Intent();
            SharedPreferences preferences = CommonUtil.getSharedPreferences(mContext);
            SharedPreferences.Editor editor = preferences.edit();

            intent.setClass(mContext, QQEntryActivity.class);

            intent.putExtra("type", "shareMessage");
            intent.putExtra("name", title);
            intent.putExtra("desc", description);
            intent.putExtra("url", webUrl);
            editor.putString("share_type", "3");
            editor.putString("share_url", webUrl);
            editor.commit();

            mContext.startActivity(intent);

            // The Handler is bound to the looper of the calling thread, which is the click thread.
            // The sheet stays visible for 3000 ms after the launch and then dismisses itself.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 3000);

        } else {
            ToastUtils.showShort("qq未安装");
            this.dismiss();
        }
    }

    /**
     * Same flow as shareToQQ, but with type "shareZone" and share_type "4". The dismissal is again
     * delayed by 3000 ms when the client is installed.
     */
    private void shareToQZone() {
        if (CommonUtil.isQQClientInstalled(mContext)) {
            Intent intent = new Intent();
            SharedPreferences preferences = CommonUtil.getSharedPreferences(mContext);
            SharedPreferences.Editor editor = preferences.edit();

            intent.setClass(mContext, QQEntryActivity.class);
            intent.putExtra("type", "shareZone");
            intent.putExtra("name", title);
            intent.putExtra("desc", description);
            intent.putExtra("url", webUrl);
            editor.putString("share_type", "4");
            editor.putString("share_url", webUrl);
            editor.commit();
            mContext.startActivity(intent);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 3000);
        } else {
            ToastUtils.showShort("qq未安装");
            dismiss();
        }
    }
}
