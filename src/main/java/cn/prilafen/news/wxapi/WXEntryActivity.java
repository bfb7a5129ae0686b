/*
 * Runs the WeChat SDK entry point for both login and sharing, and lets a WeChat user bind a phone
 * number to their account. onCreate wires up a phone-binding form and registers with the SDK. It
 * passes the launch intent to handleIntent so SDK results reach onResp, then reads the "type"
 * extra to start an auth request or a webpage share. A successful auth result runs getResult, then
 * getUID, then showUsers: the code is swapped for openid and access_token, the profile is fetched,
 * and it is posted to the app server under "/user/thridLogin". Depending on the reply, the user is
 * logged in, bound through bindex, or shown the form where code sends an SMS and bind submits it.
 * The unid field, set in getUID, is read by showUsers, bind and bindex, so those requests carry a
 * unionid only after the profile request has succeeded.
 */
package cn.prilafen.news.wxapi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.NumberUtil;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Acts as the SDK's IWXAPIEventHandler, so auth and share outcomes arrive in onResp once
 * handleIntent has been given an intent that carries an SDK result.
 */
public class WXEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {
    /**
     * Scope sent with every auth request in sendAuth; the token issued under it is what getUID
     * later uses to request the profile.
     */
    private static final String WEIXIN_SCOPE = "snsapi_userinfo";
    private static final String WEIXIN_STATE = "login_state";

    private IWXAPI api;
    private SendAuth.Req req;
    private ImageView thumimage;
    private TextView tvnickname;
    private EditText phone;
    private EditText code;
    private LinearLayout li_regist;
    private LinearLayout li_login;
    private TextView captcha;
    private Button bt_bind;
    private Button login;
    private ImageButton leftButton;

    protected static final int RETURN_OPENID_ACCESSTOKEN = 0;
    protected static final int RETURN_NICKNAME_UID = 1;
    /**
     * Set in onCreate and used by the share, auth and bind paths to finish this activity,
     * including from inside network callbacks.
     */
    public static WXEntryActivity instance;

    /**
     * Shared by code, bind and bindex; each overwrites it, so a callback's dismiss closes
     * whichever dialog was shown last.
     */
    private ProgressDialog pDialog;
    /**
     * Created while the activity is built on the main thread, so the countdown runnable posted to
     * it updates the captcha label on the UI thread.
     */
    private Handler handler = new Handler();

    private Runnable runnable;

    /**
     * Edge length in pixels of the square thumbnail built in shareUrl2Circle and
     * shareLocalPic2Cir.
     */
    protected static final int THUMB_SIZE = 100;
    /**
     * Seconds left on the SMS resend countdown; the captcha click handler ignores taps while this
     * is above zero.
     */
    private int timelong = 0;

    /**
     * Unionid stored by getUID; it stays empty until a profile request succeeds, and the server
     * calls that read it send whatever it holds.
     */
    private String unid = "";

    /**
     * Order matters: the views and listeners are set up first, then the SDK is registered before
     * handleIntent and before any sendReq that the "type" extra may trigger.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weixin_main);

        leftButton = (ImageButton) this.findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WXEntryActivity.this.finish();
            }
        });

        li_regist = (LinearLayout) findViewById(R.id.li_regist);
        li_login = (LinearLayout) findViewById(R.id.li_loginid);
        thumimage = (ImageView) findViewById(R.id.thumimage);
        tvnickname = (TextView) findViewById(R.id.nickname);
        phone = (EditText) findViewById(R.id.et_phone);
        captcha = (TextView) findViewById(R.id.tv_captcha);
        code = (EditText) findViewById(R.id.et_code);
        bt_bind = (Button) findViewById(R.id.bt_bind);

        // Checks the phone number before asking for an SMS code; the same checks are repeated in
        // the bind handler.
        captcha.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneStr = phone.getText().toString();
                // [0-9]* also matches an empty string, so the length test is what enforces the
                // size: after trimming, the input must be exactly eleven digits, and a ten-digit
                // entry is rejected with the format toast.
                Pattern pattern = Pattern.compile("[0-9]*");
                if (phoneStr.equals("")) {
                    Toast.makeText(WXEntryActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    if (phoneStr.trim().length() != 11 || !pattern.matcher(phoneStr.trim()).matches()) {
                        Toast.makeText(WXEntryActivity.this, "手机格式不正确", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // A countdown is still running, so the tap is dropped; a new code can be requested
                // only after timelong reaches 0.
                if (timelong > 0) return;
                code(phoneStr);
            }
        });

        bt_bind.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneStr = phone.getText().toString();
                Pattern pattern = Pattern.compile("[0-9]*");
                if (phoneStr.equals("")) {
                    Toast.makeText(WXEntryActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    if (phoneStr.trim().length() != 11 || !pattern.matcher(phoneStr.trim()).matches()) {
                        Toast.makeText(WXEntryActivity.this, "手机格式不正确", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                String codeStr = code.getText().toString();
                // bind is called only when NumberUtil.checkNumANDletters accepts the entered code;
                // otherwise a toast is shown and nothing is sent.
                if (NumberUtil.checkNumANDletters(codeStr)) {
                    bind(phoneStr, codeStr);
                } else {
                    Toast.makeText(getApplicationContext(), "验证码信息不正确", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });

        // The same app id is used for creating the API object and for registering it; the true
        // flag asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // When the activity is started by the app itself, the intent holds only the "type" extras,
        // and handleIntent dispatches nothing to onReq or onResp.
        try {
            api.handleIntent(getIntent(), this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sendAuth();

            }
        });

        // "login" starts auth, "shareUrl" shares a webpage, and "shareCircle" does nothing; any
        // other value, or none, leaves the bind form on screen.
        String action = getIntent().getExtras().getString("type");

        if (action != null && action.equals("login")) {
            sendAuth();
        } else if (action != null && action.equals("shareCircle")) {
            // nothing is shared for this type
        } else if (action != null && action.equals("shareUrl")) {
            String isTimeline = getIntent().getExtras().getString("isTimeline");
            shareUrl2Circle(getIntent().getExtras().getString("url"), isTimeline, getIntent().getExtras().getString("name"), getIntent().getExtras().getString("desc"));
        }
    }

    /**
     * Appends the current time in milliseconds to the type: "text" at 12345 ms gives "text12345",
     * and a null type gives just "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * Finishes right after sending, so this instance is gone before the user answers in WeChat;
     * the reply then comes back through an intent handled by handleIntent.
     */
    private void sendAuth() {
        req = new SendAuth.Req();
        req.scope = WEIXIN_SCOPE;
        req.state = WEIXIN_STATE;
        api.sendReq(req);
        instance.finish();
    }

    /**
     * setIntent makes later getIntent calls return this newer intent before the SDK parses it for
     * a response.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        api.handleIntent(intent, this);
    }

    @SuppressLint("SdCardPath")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0x101 with RESULT_OK leads to this Timeline share of the image file at
        // the fixed path, with a 150 by 150 thumbnail made by Util.extractThumbNail.
        if (resultCode == RESULT_OK && requestCode == 0x101) {
            WXAppExtendObject appdata = new WXAppExtendObject();
            appdata.filePath = "/sdcard/test.jpg";
            appdata.extInfo = "this is ext info";

            WXMediaMessage msg = new WXMediaMessage();
            msg.setThumbImage(Util.extractThumbNail("/sdcard/test.jpg", 150,
                    150, true));
            msg.title = "this is title";
            msg.description = "this is description";
            msg.mediaObject = appdata;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("appdata");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * On success, a SendAuth.Resp means a login reply and any other response type is treated as a
     * share reply; cancel, denied and all other error codes show a toast and close the activity.
     */
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 判断是登录授权的响应还是分享的响应
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
                    String code = sendAuthResp.code;

                    getResult(code);

                } else {
                    showshare();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "取消操作", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "取消操作", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                finish();
        }
    }

    /**
     * Reports a finished share to the app server using the URL and type saved in preferences and
     * the current user map.
     */
    private void showshare() {
        SharedPreferences preferences = CommonUtil.getSharedPreferences(WXEntryActivity.this);

        final String url = preferences.getString("share_url", "");
        String share_type = preferences.getString("share_type", "");
        Map<String, Object> usemap = BaseApp.getUsermap();

        String v_id = (String) usemap.get("v_uid");
        String v_tel = (String) usemap.get("v_tel");
        // If either value is empty, success is shown and the activity closes without contacting
        // the server; a missing key gives null, which does not take this early exit.
        if ("".equals(v_id) || "".equals(v_tel)) {
            Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Map<String, String> map = new TreeMap<String, String>();
        map.put("v_act", "/user/usershare");
        map.put("v_id", v_id);
        map.put("v_url", url);
        map.put("v_type", share_type);

        // TreeMap keeps the keys in sorted order, so controlUrl reads them as v_act, v_id, v_type,
        // v_url.
        final String s = CommonUtil.controlUrl(map);
        HttpUtils.getClient().url(s).onExecute(new StringCallBack() {

            @Override
            public void onSucceed(String result) {
                Map<String, Object> jsonMap = JSON.parseObject(result,
                        new TypeReference<Map<String, Object>>() {
                        });
                // The success toast appears only when the server returns code "1", but the
                // activity finishes whatever the reply says.
                if ("1".equals(jsonMap.get("code").toString())) {
                    Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                }
                finish();
            }

            @Override
            public void onFailed(Throwable t) {
                WXEntryActivity.this.finish();
            }
        });
    }

    /**
     * Swaps the auth code for an openid and access_token; if either is missing or the request
     * fails, a toast is shown and the activity closes.
     */
    private void getResult(String code) {
        String result = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + "YOUR_WECHAT_APP_ID"
                + "&secret="
                + "YOUR_WECHAT_APP_SECRET"
                + "&code="
                + code
                + "&grant_type=authorization_code";

        HttpUtils.getClient().url(result).onExecute(new StringCallBack() {

            @Override
            public void onSucceed(String result) {
                Map<String, Object> jsonMap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });

                if (jsonMap == null || jsonMap.get("openid") == null || jsonMap.get("access_token") == null) {
                    Toast.makeText(WXEntryActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                String openid = jsonMap.get("openid").toString().trim();
                String access_token = jsonMap.get("access_token").toString().trim();

                getUID(openid, access_token);
            }

            @Override
            public void onFailed(Throwable t) {
                Toast.makeText(WXEntryActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

    }

    /**
     * Fetches the WeChat profile; unid must be assigned here before showUsers runs, because
     * showUsers sends it as v_unid.
     */
    private void getUID(String openid, String access_token) {
        String userInfo = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token
                + "&openid=" + openid;
        HttpUtils.getClient().url(userInfo).onExecute(new StringCallBack() {

            @Override
            public void onSucceed(String result) {
                Map<String, Object> jsonMap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                String nickname = jsonMap.get("nickname").toString();
                String icon = jsonMap.get("headimgurl").toString();
                unid = jsonMap.get("unionid").toString();

                // The fixed signature "01" adds the same key to every load, so Glide caches the
                // avatar under its URL plus that constant.
                Glide.with(context)
                        .load(icon)
                        .placeholder(R.drawable.defaultbg)
                        .signature(new StringSignature("01"))
                        .crossFade().into(thumimage);

                tvnickname.setText(nickname);
                showUsers(jsonMap);
            }

            @Override
            public void onFailed(Throwable t) {
                Toast.makeText(WXEntryActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * isTimeline selects the scene: exactly "true" posts to Timeline, and anything else, including
     * null or "TRUE", sends to a chat session.
     */
    private void shareText2Circle(final String text, final String isTimeline) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = "true".equals(isTimeline) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        instance.finish();
    }

    /**
     * Title, description and thumbnail are fixed here; only the music URL and the scene come from
     * the caller.
     */
    private void shareMusic2Circle(final String url, final String isTimeline) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = "分享音乐标题";
        msg.description = "音乐描述：这是一首非常流行的音乐";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.dianjoy);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = buildTransaction("music");
        req.scene = "true".equals(isTimeline) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        instance.finish();
    }

    /**
     * Like shareMusic2Circle: fixed title, description and drawable thumbnail, with only the video
     * URL and the scene taken from the caller.
     */
    private void shareVideo2Circle(final String url, final String isTimeline) {
        // 初始化一个WXVideoObject，填写url
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;

        // 用WXVideoObject对象初始化一个WXMediaMessage对象，填写标题、描述
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = video;
        msg.title = "分享视频标题";
        msg.description = "视频描述：MJ-劲爆热舞";

        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.dianjoy);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = buildTransaction("video");
        req.scene = "true".equals(isTimeline) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        instance.finish();
    }

    /**
     * The one share method that onCreate calls, with the url, name, desc and isTimeline extras;
     * the app drawable is scaled to 100 by 100 for the thumbnail.
     */
    private void shareUrl2Circle(String url, final String isTimeline, final String title, final String desc) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.dianjoy);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        // The source bitmap is recycled once the scaled copy exists, since only thumbBmp is used
        // after this point.
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = "true".equals(isTimeline) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);

        instance.finish();
    }

    /**
     * Sends the image by its file path, and decodes the same file once more only to build the 100
     * by 100 thumbnail.
     */
    private void shareLocalPic2Cir(final String localPath, final String isTimeline) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(localPath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        Bitmap bmp = BitmapFactory.decodeFile(localPath);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = "true".equals(isTimeline) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        instance.finish();
    }

    /**
     * Posts the WeChat profile with v_status "1" to look up an account tied to unid; the reply
     * decides between logging in, binding silently, or showing the registration form.
     */
    private void showUsers(Map<String, Object> jsonMap) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("v_act", "/user/thridLogin");
        map.put("v_type", "1");
        map.put("v_state", "1");
        map.put("v_status", "1");
        map.put("v_unid", unid);
        map.put("v_nickname", jsonMap.get("nickname").toString());
        // Concatenating with an empty string turns whatever sex holds, a number or null, into text
        // such as "1" or "null".
        map.put("v_sex", jsonMap.get("sex") + "");
        map.put("v_language", jsonMap.get("language").toString());
        map.put("v_city", jsonMap.get("city").toString());
        map.put("v_province", jsonMap.get("province").toString());
        map.put("v_nation", jsonMap.get("country").toString());
        map.put("v_img", jsonMap.get("headimgurl").toString());
        String route = CommonUtil.controlUrl(map);

        HttpUtils.getClient().url(route).onExecute(new StringCallBack() {

            @Override
            public void onSucceed(String result) {
                Map<String, Object> jsonMap = JSON.parseObject(result,
                        new TypeReference<Map<String, Object>>() {
                        });
                if ("1".equals(jsonMap.get("code").toString())) {
                    Map<String, Object> data = (Map<String, Object>) jsonMap.get("data");
                    // When the server returns no uinfo map, a locally stored uid and phone are
                    // bound through bindex; if either is missing or empty, the phone form replaces
                    // the login view.
                    if (data.get("uinfo") == null || !(data.get("uinfo") instanceof Map<?, ?>)) {
                        String v_uid = (String) BaseApp.getUsermap().get("v_uid");
                        String v_tel = (String) BaseApp.getUsermap().get("v_tel");
                        if (v_uid == null || "".equals(v_uid)
                                || v_tel == null || "".equals(v_tel)) {
                            li_regist.setVisibility(View.VISIBLE);
                            li_login.setVisibility(View.GONE);
                        } else {
                            bindex(v_tel);
                        }
                    } else {
                        // The account already exists: its id, name and phone are saved, CommonUtil
                        // refreshes local user info from them, and both this activity and any open
                        // LoginActivity are closed.
                        Map<String, Object> uinfo = (Map<String, Object>) data.get("uinfo");
                        SharedPreferences cache = CommonUtil.getSharedPreferences(WXEntryActivity.this);
                        SharedPreferences.Editor editor = cache.edit();
                        editor.putString("v_uid", uinfo.get("id").toString());
                        editor.putString("v_name", uinfo.get("username").toString());
                        editor.putString("v_tel", uinfo.get("mobile").toString());
                        editor.commit();
                        CommonUtil.getUserInfoForLocal(getApplicationContext());

                        instance.finish();
                        if(LoginActivity.instance!=null){
                            LoginActivity.instance.finish();
                        }
                    }
                } else {
                    Toast.makeText(WXEntryActivity.this, jsonMap.get("msg").toString(), Toast.LENGTH_SHORT).show();
                }
            }

            // On failure nothing happens, and the activity stays on the profile screen.
            @Override
            public void onFailed(Throwable t) {
            }
        });

    }

    /**
     * Starts a 60-second resend countdown, then asks the server to send an SMS code with event
     * "bangding"; the countdown keeps running whether or not the request succeeds.
     */
    public void code(String phoneStr) {
        timelong = 60;

        // stop an earlier countdown so only one ticks at a time
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        runnable = new Runnable() {

            @Override
            public void run() {
                // Counts down one step a second: starting at 60, the first run shows "59s", and
                // after sixty runs timelong is 0, so the next run restores the label and stops
                // posting.
                if (timelong <= 0) {
                    captcha.setText("验证码");
                } else {
                    --timelong;
                    captcha.setText(timelong + "s");
                    handler.postDelayed(this, 1000);
                }
            }
        };

        // A zero delay runs the first tick at once, so the label changes right after the tap.
        handler.postDelayed(runnable, 0);

        pDialog = ProgressDialog.show(this, "请稍等", "正在请求数据");
        pDialog.setCancelable(true);
        Map<String, String> map = new TreeMap<String, String>();
        map.put("v_act", "/sms/send");
        map.put("mobile", phoneStr);
        map.put("event", "bangding");
        String url = CommonUtil.controlUrl(map);

        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

            @Override
            public void onSucceed(String result) {
                pDialog.dismiss();
                Map<String, Object> jsonMap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(jsonMap.get("code").toString())) {
                    Toast.makeText(WXEntryActivity.this, "发送信息成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WXEntryActivity.this, jsonMap.get("msg").toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed(Throwable t) {
                pDialog.dismiss();
            }
        });
    }

    /**
     * Submits phone, SMS code and unid with v_status "2"; on code "1" the returned user is saved
     * like an existing login, and this activity and LoginActivity are both closed.
     */
    private void bind(String phoneStr, String codeStr) {
        pDialog = ProgressDialog.show(this, "请稍等", "正在请求数据");
        pDialog.setCancelable(true);

        Map<String, String> map = new TreeMap<String, String>();
        map.put("v_act", "/user/thridLogin");
        map.put("v_unid", unid);
        map.put("mobile", phoneStr);
        map.put("v_type", "1");
        map.put("v_status", "2");
        map.put("captcha", codeStr);
        String url = CommonUtil.controlUrl(map);

        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

            @Override
            public void onSucceed(String result) {
                pDialog.dismiss();
                Map<String, Object> jsonMap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(jsonMap.get("code").toString())) {
                    Map<String, Object> data = (Map<String, Object>) jsonMap.get("data");

                    SharedPreferences cache = CommonUtil.getSharedPreferences(WXEntryActivity.this);
                    SharedPreferences.Editor editor = cache.edit();
                    editor.putString("v_uid", data.get("id").toString());
                    editor.putString("v_name", data.get("username").toString());
                    editor.putString("v_tel", data.get("mobile").toString());
                    editor.commit();
                    CommonUtil.getUserInfoForLocal(getApplicationContext());

                    instance.finish();
                    if(LoginActivity.instance!=null){
                        LoginActivity.instance.finish();
                    }
                    Toast.makeText(WXEntryActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WXEntryActivity.this, jsonMap.get("msg").toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed(Throwable t) {
                pDialog.dismiss();
            }
        });
    }

    /**
     * Binds the already stored phone to unid with v_status "3" and no SMS code; success closes
     * only this activity and leaves the saved preferences unchanged.
     */
    private void bindex(String v_tel) {
        pDialog = ProgressDialog.show(this, "请稍等", "正在请求数据");
        pDialog.setCancelable(true);

        Map<String, String> map = new TreeMap<String, String>();
        map.put("v_act", "/user/thridLogin");
        map.put("v_unid", unid);
        map.put("mobile", v_tel);
        map.put("v_type", "1");
        map.put("v_status", "3");
        String url = CommonUtil.controlUrl(map);

        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

            @Override
            public void onSucceed(String result) {
                pDialog.dismiss();
                Map<String, Object> jsonMap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if ("1".equals(jsonMap.get("code").toString())) {
                    instance.finish();
                    Toast.makeText(WXEntryActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WXEntryActivity.this, jsonMap.get("msg").toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed(Throwable t) {
                pDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the white status bar is set again after returning from another
        // screen.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    @Override
    protected void onDestroy() {
        // Removes every pending callback, including the countdown runnable, so no tick updates the
        // captcha view after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
