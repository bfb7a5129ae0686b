/*
 * Shows and edits the signed-in user's profile: nickname, age, gender, phone, job, education, ID
 * status, account binding and avatar. onCreate binds the views and row click handlers, then calls
 * queryUinfo, which fetches the profile, fills the views and then calls queryData to load the job
 * and education option lists. Each edit (dialog, date picker, popup or photo) sends one request
 * built by CommonUtil.controlUrl with the user id in v_uid. On success it calls queryUinfo again,
 * so the whole screen redraws from server data. Avatar changes first upload a file, then pass the
 * returned URL to changeUhead.
 */
package cn.prilafen.news.wangfei.activity.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.BaseApp;
import cn.prilafen.news.wangfei.activity.login.LoginActivity;
import cn.prilafen.news.wangfei.dialog.ChangeUnameDialog;
import cn.prilafen.news.wangfei.fragment.BaseActivity;
import cn.prilafen.news.wangfei.http.HttpUtils;
import cn.prilafen.news.wangfei.http.StringCallBack;
import cn.prilafen.news.wangfei.pop.EduPopWindow;
import cn.prilafen.news.wangfei.pop.JobPopWindow;
import cn.prilafen.news.wangfei.utils.CommonUtil;
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wangfei.view.CircleImageView;
import cn.prilafen.news.wangfei.view.iosdialog.SexSheetDialog;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UserInfoActivity extends BaseActivity {

    private ImageButton leftButton;
    private TextView tv_title;
    private TextView tv_uname;
    private TextView tv_age;
    private TextView tv_sex;
    private TextView tv_phone;
    private TextView tv_job;
    private TextView tv_education;
    private TextView tv_uidcard;
    private LinearLayout llmain;


    /**
     * User id read from BaseApp's user map. It is sent as "id" with every edit request, so
     * queryUinfo must have set it before any change method runs.
     */
    private String v_uid;
    private String v_tel;
    private CircleImageView head;
    private RelativeLayout rl_bind;
    private RelativeLayout rl_userid;
    private RelativeLayout rl_uname;
    private RelativeLayout rl_sex;
    private RelativeLayout rl_age;
    private RelativeLayout rl_job;
    private RelativeLayout rl_edu;
    /**
     * Latest "data" object from /user/getinfo. Each successful reload replaces it, and the gender
     * dialog reads its current value from here.
     */
    private Map<String, Object> userdata = new HashMap();
    /**
     * Job options taken from the "vocation" list of /user/showStuds. It stays empty until
     * queryData succeeds, and the job row does nothing while it is empty.
     */
    private List<Map<String, Object>> cxstime = new ArrayList<>();
    /**
     * Education options from the same response as the job list; they feed the education popup.
     */
    private List<String> edus = new ArrayList<>();
    /**
     * Built on the first job-row click and reused afterwards, so it keeps the list it was given at
     * that time.
     */
    private JobPopWindow jobPopWindow;
    private EduPopWindow eduPopWindow;
    private RelativeLayout rl_head;
    private TextView tv_weixin;
    /**
     * Absolute path of the file made for the camera to write into. onActivityResult loads the
     * captured photo back from this path.
     */
    private String mCurrentPhotoPath = "";
    private ChangeUnameDialog changeUnameDialog;

    //激活相册和相机
    private static int RESULT_LOAD_IMAGE = 0;
    /**
     * Request code for the camera. RESULT_LOAD_IMAGE (0) marks album picks, and onActivityResult
     * uses the two values to choose how to get the image path.
     */
    private static int RESULT_CAMERA_IMAGE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_userinfo);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("个人信息");
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_uname = (TextView) findViewById(R.id.tv_uname);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_education = (TextView) findViewById(R.id.tv_education);
        tv_uidcard = (TextView) findViewById(R.id.tv_uidcard);
        llmain = (LinearLayout) this.findViewById(R.id.llmain);
        head = (CircleImageView) this.findViewById(R.id.head);
        rl_bind = (RelativeLayout) findViewById(R.id.rl_bind);
        rl_userid = (RelativeLayout) findViewById(R.id.rl_userid);
        rl_userid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens BindUserIDActivity from the ID row with fixed "id" and "name" extras.
                Intent intent = new Intent(context, BindUserIDActivity.class);
                intent.putExtra("id", "1");
                intent.putExtra("name", "admin");
                startActivity(intent);
            }
        });
        rl_uname = (RelativeLayout) findViewById(R.id.rl_uname);
        rl_uname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                changeUnameDialog = new ChangeUnameDialog();
                changeUnameDialog.show(getFragmentManager(), "");
                // Registered after show(). An empty entry is ignored, and any other text goes
                // straight to changeUname.
                changeUnameDialog.setDialogClickListener(new ChangeUnameDialog.onMakeSureClickListener() {
                    @Override
                    public void onSureClick() {
                        String keystr = changeUnameDialog.getKeystr();
                        if ("".equals(keystr)) {
                            return;
                        }
                        changeUname(keystr);
                    }
                });
            }
        });
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog gets the gender string last loaded into userdata, so it opens with
                // the current value. The chosen string is passed unchanged to changeSex.
                Object gender = userdata.get("gender");
                SexSheetDialog sexSheetDialog = new SexSheetDialog(context, gender == null ? "" : gender.toString()).builder().setCancelable(true).setCanceledOnTouchOutside(true);
                sexSheetDialog.show();
                sexSheetDialog.setDialogClickListener(new SexSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(String str) {
                        changeSex(str);
                    }
                });

            }
        });
        rl_age = (RelativeLayout) findViewById(R.id.rl_age);
        rl_age.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ageDialog();
            }
        });
        rl_job = (RelativeLayout) findViewById(R.id.rl_job);
        rl_job.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens until queryData has filled the job list.
                if (cxstime == null || cxstime.size() == 0) {
                    return;
                }
                // The popup is created only once. Its SaveData callback forwards the selected job
                // string to changeJob.
                if (jobPopWindow == null) {
                    jobPopWindow = new JobPopWindow(context, cxstime);
                    jobPopWindow.setOnCityListener(new JobPopWindow.PopCityWindow() {
                        @Override
                        public void SaveData(String str) {
                            changeJob(str);
                        }
                    });
                }
                // Both popups anchor to the root layout and sit at the bottom, centred
                // horizontally.
                jobPopWindow.showAtLocation(llmain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        rl_edu = (RelativeLayout) findViewById(R.id.rl_edu);
        rl_edu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the job row, nothing opens until queryData has filled the list.
                if (edus == null || edus.size() == 0) {
                    return;
                }
                if (eduPopWindow == null) {
                    eduPopWindow = new EduPopWindow(context, edus);
                    eduPopWindow.setOnCityListener(new EduPopWindow.PopEduWindow() {
                        @Override
                        public void SaveData(String str) {
                            changeEdu(str);
                        }
                    });
                }
                eduPopWindow.showAtLocation(llmain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        tv_weixin = (TextView) findViewById(R.id.tv_weixin);
        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        // The avatar row opens the album/camera chooser; the chosen image flows on through
        // onActivityResult.
        rl_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CamarePopWindow();
            }
        });
        // Loads the profile. On success queryUinfo also calls queryData, so the option lists load
        // after it.
        queryUinfo();
    }

    /**
     * Fetches the job and education option lists. It is called only after a successful profile
     * load.
     */
    public void queryData() {
        // A TreeMap hands the parameters to controlUrl sorted by key, e.g. id before nickname
        // before v_act. The same pattern appears in every request method.
        Map<String, String> params = new TreeMap<>();
        params.put("v_act", "/user/showStuds");
        String requestUrl = CommonUtil.controlUrl(params);
        HttpUtils.getClient().url(requestUrl).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String info) {
                final Map<String, Object> listmap = JSON.parseObject(info, new TypeReference<Map<String, Object>>() {
                });
                String code = listmap.get("code").toString();
                // Only code "1" counts as success. Any other code leaves both lists as they were.
                if ("1".equals(code)) {
                    Map<String, Object> data = (Map<String, Object>) listmap.get("data");
                    // The lists are replaced by reference with the server's lists. A popup already
                    // built keeps the older list.
                    cxstime = (List<Map<String, Object>>) data.get("vocation");
                    edus = (List<String>) data.get("education");
                }
            }

            @Override
            public void onFailed(Throwable ex) {
            }
        });
    }

    /**
     * Opens a date picker that starts on today and sends the picked date as the new birthday.
     */
    public void ageDialog() {
// 获取日期
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        int dayofmonth = ca.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog builder = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, hence the +1. Picking the fifth day of the third
                // month yields month 2, so the string ends in "-3-5" with no zero padding.
                changeBirthday(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        }, year, month, dayofmonth);
        // Dates after now cannot be picked, so a birthday is never in the future.
        builder.getDatePicker().setMaxDate(new Date().getTime());
        builder.show();
    }

    /**
     * Fetches the profile for v_uid and redraws every field. Each successful change method calls
     * this again to show the result.
     */
    public void queryUinfo() {
        // Kept as the uid the shown profile was requested with; onResume reloads when it changes.
        v_uid = (String) BaseApp.getUsermap().get("v_uid");
        Map<String, String> params = new TreeMap<>();
        params.put("v_act", "/user/getinfo");
        params.put("id", v_uid);
        String requestUrl = CommonUtil.controlUrl(params);
        HttpUtils.getClient().url(requestUrl).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String info) {
                final Map<String, Object> listmap = JSON.parseObject(info, new TypeReference<Map<String, Object>>() {
                });
                String code = listmap.get("code").toString();
                if ("1".equals(code)) {
                    // Replaces the whole cached profile. Missing keys fall back to the placeholder
                    // texts below.
                    userdata = (Map<String, Object>) listmap.get("data");
                    if (userdata.containsKey("nickname")) {
                        tv_uname.setText(userdata.get("nickname").toString());

                    } else {
                        tv_uname.setText("未填写");
                    }
                    if (userdata.containsKey("age")) {
                        // Age is shown with a years suffix; a missing age shows the unknown label.
                        tv_age.setText(userdata.get("age").toString() + "岁");
                    } else {
                        tv_age.setText("未知");
                    }
                    if (userdata.containsKey("gender")) {
                        // Gender "0" shows the male label, "1" the female label, and any other
                        // value or a missing key shows unknown.
                        if ("0".equals(userdata.get("gender").toString())) {
                            tv_sex.setText("男");
                        } else if ("1".equals(userdata.get("gender").toString())) {
                            tv_sex.setText("女");
                        } else {
                            tv_sex.setText("未知");
                        }
                    } else {
                        tv_sex.setText("未知");
                    }
                    tv_phone.setText(userdata.get("mobile").toString());
                    if (userdata.containsKey("job")) {
                        tv_job.setText(userdata.get("job").toString());
                    } else {
                        tv_job.setText("未知");
                    }
                    if (userdata.containsKey("education")) {
                        tv_education.setText(userdata.get("education").toString());
                    } else {
                        tv_education.setText("未知");
                    }

                    // The avatar loads only when the value is present and non-empty. Otherwise the
                    // view keeps whatever it shows.
                    if (userdata.get("avatar") != null && !"".equals(userdata.get("avatar").toString())) {
                        // The application context keeps the load from being tied to this
                        // activity's lifecycle. The avatar is a relative path joined to
                        // CommonUtil.webUrl, and the signature string is combined with the URL in
                        // Glide's cache key. A SimpleTarget sets the drawable on the circular view
                        // itself.
                        Glide.with(context.getApplicationContext())
                                .load(CommonUtil.webUrl + userdata.get("avatar").toString())
                                .signature(new StringSignature("01"))
                                .crossFade()
                                .into(new SimpleTarget<GlideDrawable>() {

                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        head.setImageDrawable(resource);
                                    }
                                });
                    }
                    // ID status text is shown as received. A null or empty value shows the
                    // not-verified label.
                    if (userdata.get("idstatus") != null && !"".equals(userdata.get("idstatus").toString())) {
                        tv_uidcard.setText(userdata.get("idstatus").toString());
                    } else {
                        tv_uidcard.setText("未认证");
                    }
                    if (userdata.containsKey("isbanding")) {
                        // isbanding "1" or "3" shows bound. Any other value, or a missing key,
                        // shows unbound and makes the binding row open BindAccountActivity.
                        if ("1".equals(userdata.get("isbanding").toString()) || "3".equals(userdata.get("isbanding").toString())) {
                            tv_weixin.setText("已绑定");
                        } else {
                            tv_weixin.setText("未绑定");
                            rl_bind.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, BindAccountActivity.class);
                                    intent.putExtra("id", "1");
                                    intent.putExtra("name", "admin");
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        tv_weixin.setText("未绑定");
                        rl_bind.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, BindAccountActivity.class);
                                intent.putExtra("id", "1");
                                intent.putExtra("name", "admin");
                                startActivity(intent);
                            }
                        });
                    }

                    // Chained here, so the option lists load only after a successful profile load
                    // and refresh after every edit.
                    queryData();
                } else {
                    // A non-"1" code shows the server's msg through ToastUtils.e under the "wf"
                    // tag. A failed request changes nothing on screen.
                    ToastUtils.e("wf", listmap.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Throwable ex) {
            }
        });

    }


    /**
     * Sends the new nickname. On success it also saves it locally before reloading.
     */
    public void changeUname(final String uname) {
        Map<String, String> params = new TreeMap<>();
        params.put("v_act", "/user/changenickname");
        params.put("nickname", uname);
        params.put("id", v_uid);
        String requestUrl = CommonUtil.controlUrl(params);
        HttpUtils.getClient().url(requestUrl).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String info) {
                final Map<String, Object> listmap = JSON.parseObject(info, new TypeReference<Map<String, Object>>() {
                });
                String code = listmap.get("code").toString();
                if ("1".equals(code)) {
                    // The new name is saved under "v_name" with commit(), which writes
                    // synchronously. Then CommonUtil.getUserInfoForLocal runs before the screen
                    // reloads, so the stored value is written first.
                    SharedPreferences.Editor edit = CommonUtil.getSharedPreferences(UserInfoActivity.this).edit();
                    edit.putString("v_name", uname);
                    edit.commit();
                    CommonUtil.getUserInfoForLocal(getApplicationContext());
                    queryUinfo();
                } else {
                    ToastUtils.e("wf", listmap.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                ToastUtils.showShort("修改失败");
            }
        });
    }

    /**
     * Sends the gender string from SexSheetDialog unchanged and reloads the profile on success.
     */
    public void changeSex(final String sex) {
        Map<String, String> params = new TreeMap<>();
        params.put("v_act", "/user/changeSex");
        params.put("sex", sex);
        params.put("id", v_uid);
        String requestUrl = CommonUtil.controlUrl(params);
        HttpUtils.getClient().url(requestUrl).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String info) {
                final Map<String, Object> listmap = JSON.parseObject(info, new TypeReference<Map<String, Object>>() {
                });
                String code = listmap.get("code").toString();
                if ("1".equals(code)) {
                    queryUinfo();
                } else {
                    ToastUtils.e("wf", listmap.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                ToastUtils.showShort("修改失败");
            }
        });
    }

    /**
     * Sends the "year-month-day" string built in ageDialog. The displayed age comes only from the
     * reloaded profile.
     */
    public void changeBirthday(final String date) {
        Map<String, String> params = new TreeMap<>();
        params.put("v_act", "/user/changebirthday");
        params.put("date", date);
        params.put("id", v_uid);
        String requestUrl = CommonUtil.controlUrl(params);
        HttpUtils.getClient().url(requestUrl).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String info) {
                final Map<String, Object> listmap = JSON.parseObject(info, new TypeReference<Map<String, Object>>() {
                });
                String code = listmap.get("code").toString();
                if ("1".equals(code)) {
                    queryUinfo();
                } else {
                    ToastUtils.e("wf", listmap.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                ToastUtils.showShort("修改失败");
            }
        });

    }

    /**
     * Sends the job text chosen in JobPopWindow and reloads on success.
     */
    public void changeJob(final String job) {
        Map<String, String> params = new TreeMap<>();
        params.put("v_act", "/user/changeJob");
        params.put("job", job);
        params.put("id", v_uid);
        String requestUrl = CommonUtil.controlUrl(params);
        HttpUtils.getClient().url(requestUrl).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String info) {
                final Map<String, Object> listmap = JSON.parseObject(info, new TypeReference<Map<String, Object>>() {
                });
                String code = listmap.get("code").toString();
                if ("1".equals(code)) {
                    queryUinfo();
                } else {
                    ToastUtils.e("wf", listmap.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                ToastUtils.showShort("修改失败");
            }
        });

    }

    /**
     * Sends the education text chosen in EduPopWindow and reloads on success.
     */
    public void changeEdu(final String edu) {
        Map<String, String> params = new TreeMap<>();
        params.put("v_act", "/user/changeEdu");
        params.put("edu", edu);
        params.put("id", v_uid);
        String requestUrl = CommonUtil.controlUrl(params);
        HttpUtils.getClient().url(requestUrl).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String info) {
                final Map<String, Object> listmap = JSON.parseObject(info, new TypeReference<Map<String, Object>>() {
                });
                String code = listmap.get("code").toString();
                if ("1".equals(code)) {
                    queryUinfo();
                } else {
                    ToastUtils.e("wf", listmap.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                ToastUtils.showShort("修改失败");
            }
        });

    }

    /**
     * Last step of the avatar flow: the URL returned by upload is stored as the user's avatar, and
     * the reload then fetches and shows it.
     */
    public void changeUhead(final String avatar) {
        Map<String, String> params = new TreeMap<>();
        params.put("v_act", "/user/changeAvatar");
        params.put("avatar", avatar);
        params.put("id", v_uid);
        String requestUrl = CommonUtil.controlUrl(params);
        HttpUtils.getClient().url(requestUrl).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String info) {
                final Map<String, Object> listmap = JSON.parseObject(info, new TypeReference<Map<String, Object>>() {
                });
                String code = listmap.get("code").toString();
                if ("1".equals(code)) {
                    queryUinfo();
                } else {
                    ToastUtils.e("wf", listmap.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                ToastUtils.showShort("修改失败");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        String uid = (String) BaseApp.getUsermap().get("v_uid");
        v_tel = (String) BaseApp.getUsermap().get("v_tel");
        // An empty id or phone sends the user to LoginActivity with type "finish". This activity
        // stays on the stack underneath it.
        if ("".equals(uid) || "".equals(v_tel)) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("type","finish");
            startActivity(intent);
        } else if (!TextUtils.equals(uid, v_uid)) {
            queryUinfo();
        }
    }

    /**
     * Builds the bottom popup with album, camera and cancel buttons and dims the window while it
     * is shown.
     */
    public void CamarePopWindow() {
        View view = View.inflate(this, R.layout.popwindow_camare, null);
        Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
        Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
        Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
        final int width = getResources().getDisplayMetrics().widthPixels;
        // Integer math runs left to right, so a 1000-pixel-high screen gives 1000 * 1 / 3 = 333
        // pixels.
        final int height = getResources().getDisplayMetrics().heightPixels * 1 / 3;
        final PopupWindow popupWindow = new PopupWindow(view, width, height);
        //设置动画
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        //设置获取焦点
        popupWindow.setFocusable(true);
        //设置点击外部取消
        popupWindow.setOutsideTouchable(true);
        btn_pop_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The album result comes back under request code 0 and is read in
                // onActivityResult. The popup is dismissed right after the picker launches.
                startActivityForResult(i, RESULT_LOAD_IMAGE);
                popupWindow.dismiss();
            }
        });
        btn_pop_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the camera with code 1 through takeCamera, which also prepares the output
                // file.
                takeCamera(RESULT_CAMERA_IMAGE);
                popupWindow.dismiss();
            }
        });
        btn_pop_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //设置popupWindow消失的监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // All ways of closing, whether a button, an outside touch or back (the popup is
                // focusable), pass through here and restore full brightness.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        //让popupWindow出现的时候屏幕背景变暗，window是一个含有背景的容器，getWindow获取整个屏幕的属性
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //取值范围从0到1，值越小越暗，1为全亮
        lp.alpha = 0.5f;
        // The window is dimmed to half opacity before the popup shows; the dismiss listener above
        // undoes it.
        getWindow().setAttributes(lp);

        // Shown at the bottom, 50 pixels above the screen edge.
        popupWindow.showAtLocation(llmain, Gravity.BOTTOM, 0, 50);
    }

    /**
     * Asks a camera app to write a full-size photo into a file from createImageFile, whose path is
     * kept in mCurrentPhotoPath.
     */
    private void takeCamera(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoURI = FileProvider.getUriForFile(getApplication(),
                            "cn.prilafen.news.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                } else {
                    // Before API 24 a plain file URI is accepted by the camera app.
                    Uri uri = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                // Launched with the given request code. The result is matched against RESULT_CAMERA_IMAGE
                // in onActivityResult.
                startActivityForResult(takePictureIntent, requestCode);
            }
        }
    }

    /**
     * Creates an empty .jpg in the public DCIM folder and records its path. It returns null if the
     * file cannot be created.
     */
    private File createImageFile() {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File image = null;
        try {
            // createTempFile adds a random number between prefix and suffix, so two shots in the
            // same second still get distinct names.
            image = File.createTempFile(
                    generateFileName(),  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Remember the path so the camera result can be loaded later
        if (image != null) {
            mCurrentPhotoPath = image.getAbsolutePath();
        }
        return image;
    }

    /**
     * Builds the prefix "JPEG_", then a timestamp in yyyyMMdd_HHmmss form, then "_". It is static,
     * so it needs no instance state.
     */
    public static String generateFileName() {
        String DATE_FORMAT = "yyyyMMdd_HHmmss";
        String fileName = "JPEG_" + new SimpleDateFormat(DATE_FORMAT).format(new Date()) + "_";
        return fileName;
    }

    /**
     * Turns an album pick or a camera shot into a local file path and passes it to upload.
     * Cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String picturePath = "";
            // Album pick: the chosen content URI is queried for its MediaStore DATA column, which
            // gives the file path on disk.
            if (requestCode == RESULT_LOAD_IMAGE && null != data) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                //查询选择图片
                Cursor cursor = getContentResolver().query(
                        selectedImage,
                        filePathColumn, null, null, null);
                try {
                    //光标移动至开头 获取图片路径
                    cursor.moveToFirst();
                    //图片存在于SD卡中 所以需要取出其路径
                    picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                } finally {
                    //游标使用之后一定要关闭
                    cursor.close();
                }
                //在相册里面选择好相片之后调取下面的方法
                if (picturePath != null) {
                    upload(picturePath);
                }
            } else if (requestCode == RESULT_CAMERA_IMAGE) {
                //在相机里面拍好相片之后调取下面的方法
                SimpleTarget target = new SimpleTarget<Bitmap>() {
                    // Called once Glide has decoded the photo. The bitmap is re-saved as PNG and
                    // that new file, not the original photo, is uploaded.
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        File file = saveMyBitmap(resource);
                        String path = file.getAbsolutePath();
                        upload(path);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                };
                // Loads the photo from mCurrentPhotoPath, cropped to the centre at 500x500. That
                // keeps the uploaded avatar small no matter the camera resolution.
                Glide.with(context)
                        .load(mCurrentPhotoPath)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .override(500, 500)
                        .centerCrop()
                        .dontAnimate()
                        .into(target);
            }
        }
    }

    /**
     * Writes the bitmap to a new "wx_…png" temp file in DCIM and returns it. If creating or
     * writing fails, the trace is printed and the file (possibly null) is returned.
     */
    public File saveMyBitmap(Bitmap mBitmap){
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = null;
        try {
            file = File.createTempFile(
                    "wx_",  /* prefix */
                    ".png",         /* suffix */
                    storageDir      /* directory */
            );
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 75 here.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
            fos.flush();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Uploads the image file as multipart to /common/upload on CommonUtil.webserver. On success it
     * hands the returned URL to changeUhead.
     */
    private void upload(String path){
        //上传头像
        final File file = new File(path);
        HttpUtils.getClient().uploadUrl(CommonUtil.webserver + "/common/upload")
                .addFile(file)
                .onExecuteUpLoad(new StringCallBack() {
                    @Override
                    public void onSucceed(String info) {
                        final Map<String, Object> listmap = JSON.parseObject(info, new TypeReference<Map<String, Object>>() {
                        });
                        String code = listmap.get("code").toString();
                        // On success the response's data.url is what gets saved as the avatar.
                        // Otherwise the server's msg is shown in a short toast.
                        if ("1".equals(code)) {
                            Map<String, Object> imgMap = (Map<String, Object>) listmap.get("data");
                            changeUhead(imgMap.get("url").toString());
                        } else {
                            ToastUtils.showShort(listmap.get("msg").toString());
                        }
                    }

                    @Override
                    public void onFailed(Throwable ex) {
                        // A network failure shows a short upload-failed toast, and the avatar
                        // stays unchanged.
                        ToastUtils.showShort("上传失败");
                    }
                });
    }
}
