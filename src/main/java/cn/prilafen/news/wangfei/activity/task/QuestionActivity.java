/*
 * Renders a questionnaire passed in the "option" intent extra as a vertical list of questions. It
 * records the user's choices inside those same question maps and submits them as one result
 * string. query() runs once from onCreate: it resets every question and option "state" to "0" and
 * inflates one row per question and per option. answerItemOnClickListener then flips those states
 * and the matching icons, which it finds through imglist. The confirm button reads the states back
 * into keystring, and only when every question has been touched does comfirm() send it and close
 * the screen on success.
 */
package cn.prilafen.news.wangfei.activity.task;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import cn.prilafen.news.wangfei.utils.ToastUtils;
import cn.prilafen.news.wangfei.view.statusbar.StatusBarCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class QuestionActivity extends BaseActivity {


    private LinearLayout test_layout;
    private View que_view;
    private View ans_view;
    private LayoutInflater xInflater;
    private ImageButton leftButton;
    private TextView tv_title;
    /**
     * Serializable map from the launching intent; query() expects a "title" and a "questions" list
     * in it, and comfirm() reads its "id".
     */
    private Map<String, Object> mapInfo;
    private Button comfirm;
    private String keystring;
    /**
     * One inner list per question, in listmap order, holding that question's option icons by
     * option index; the click listener relies on imglist.get(i).get(j) matching question i, option
     * j of listmap.
     */
    private ArrayList<ArrayList<ImageView>> imglist = new ArrayList<>();
    private ArrayList<ImageView> imglist2;
    /**
     * Question maps taken from mapInfo; each gets a "state" of "0" or "1" telling whether any of
     * its options has been clicked, and each option map carries its own "state".
     */
    private List<Map<String, Object>> listmap = new ArrayList<>();
    private List<Map<String, Object>> the_answer_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.question_info_web);

        mapInfo = (Map<String, Object>) getIntent().getSerializableExtra("option");
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        xInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        query();
        comfirm = (Button) findViewById(R.id.comfirm);
        comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilt from scratch on every tap. A question with state "1" contributes each
                // selected option value followed by a comma, then a semicolon; picking A in
                // question one and B and C in question two gives "A,;B,C,;".
                keystring = "";
                boolean index = true;
                for (int i = 0; i < listmap.size(); i++) {
                    // Any question never clicked blocks submission, but the loop keeps running, so
                    // keystring may be partly built when the toast appears.
                    if (listmap.get(i).get("state").toString().equals("0")) {
                        index = false;
                    } else {
                        List<Map<String, Object>> the_answer_list = (List<Map<String, Object>>) listmap.get(i).get("option");

                        for (int j = 0; j < the_answer_list.size(); j++) {
                            if ("1".equals(the_answer_list.get(j).get("state").toString())) {
                                keystring = keystring + the_answer_list.get(j).get("value").toString() + ",";
                            }
                        }
                        keystring = keystring + ";";
                    }
                }
                if (index == false) {
                    Toast.makeText(QuestionActivity.this, "你还有选项未完成，不能提交", Toast.LENGTH_SHORT).show();
                } else {
                    comfirm();
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, as does the login check below. An empty uid or phone
        // opens LoginActivity with type "finish", and this screen stays open underneath.
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));

        String uid = (String) BaseApp.getUsermap().get("v_uid");
        String phone = (String) BaseApp.getUsermap().get("v_tel");
        if ("".equals(uid) || "".equals(phone)) {//没登陆
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("type", "finish");
            startActivity(intent);
        }
    }


    public void comfirm() {
        String uid = (String) BaseApp.getUsermap().get("v_uid");
        String phone = (String) BaseApp.getUsermap().get("v_tel");
        if ("".equals(uid) || "".equals(phone)) {//没登陆
            Intent intent = new Intent(QuestionActivity.this, LoginActivity.class);
            intent.putExtra("type", "finish");
            startActivity(intent);
        } else {
            // The TreeMap hands the parameters to CommonUtil.controlUrl in ascending key order.
            // keystring must already be built by the confirm handler, since this method does not
            // rebuild it.
            Map<String, String> param = new TreeMap<String, String>();
            param.put("v_act", "/user/mytask");
            param.put("id", uid);
            param.put("answer_id", mapInfo.get("id").toString());
            param.put("status", "4");
            param.put("result", keystring);
            String url = CommonUtil.controlUrl(param);
            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                @Override
                public void onSucceed(String t) {
                    Map<String, Object> map = JSON.parseObject(t, new TypeReference<Map<String, Object>>() {
                    });
                    // Server code "1" closes the questionnaire; any other code leaves it open and
                    // shows the server's msg.
                    if ("1".equals(map.get("code").toString())) {
                        finish();
                    } else {
                        ToastUtils.showShort(map.get("msg").toString());
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    String msg = throwable.getMessage();
                    HttpUtils.showToast(QuestionActivity.this, HttpUtils.getErrMsgStr(msg));
                }
            });
        }
    }

    public void query() {

        // Works on the maps inside mapInfo itself, so the "state" keys added here are written into
        // the intent's question data.
        listmap = (List<Map<String, Object>>) mapInfo.get("questions");
        tv_title.setText(mapInfo.get("title").toString());
        for (int i = 0; i < listmap.size(); i++) {
            // Resetting every state to "0" lets the confirm handler treat untouched questions as
            // unanswered and lets the click listener treat every option as unselected.
            listmap.get(i).put("state", "0");
            the_answer_list = (List<Map<String, Object>>) listmap.get(i).get("option");
            for (int j = 0; j < the_answer_list.size(); j++) {
                the_answer_list.get(j).put("state", "0");
            }
            listmap.get(i).put("option", the_answer_list);
        }
        test_layout = (LinearLayout) findViewById(R.id.lly_test);
        for (int i = 0; i < listmap.size(); i++) {
            que_view = xInflater.inflate(R.layout.question_item, null);
            TextView txt_question_item = (TextView) que_view.findViewById(R.id.txt_question_item);
            LinearLayout lly_answer = (LinearLayout) que_view.findViewById(R.id.lly_answer);
            // A question "status" of "1" is rendered as single choice (flag 0 to set, radio
            // icons); any other value is rendered as multiple choice (flag 1, checkbox icons).
            if ("1".equals(listmap.get(i).get("status").toString())) {
                set(txt_question_item, (i + 1) + "、" + listmap.get(i).get("title").toString(), 0);
            } else {
                set(txt_question_item, (i + 1) + "、" + listmap.get(i).get("title").toString(), 1);
            }
            the_answer_list = (List<Map<String, Object>>) listmap.get(i).get("option");
            imglist2 = new ArrayList<ImageView>();
            for (int j = 0; j < the_answer_list.size(); j++) {
                ans_view = xInflater.inflate(R.layout.question_answer_layout, null);
                TextView txt_answer_item = (TextView) ans_view.findViewById(R.id.txt_answer_item);
                ImageView img = (ImageView) ans_view.findViewById(R.id.image);
                View line = ans_view.findViewById(R.id.vw_line);
                // The divider under the last option of each question is hidden.
                if (j == the_answer_list.size() - 1) {
                    line.setVisibility(View.GONE);
                }
                if ("1".equals(listmap.get(i).get("status").toString())) {
                    img.setBackgroundResource(R.drawable.radio_false);
                } else {
                    img.setBackgroundResource(R.drawable.multiselect_false);
                }
                imglist2.add(img);
                txt_answer_item.setText(the_answer_list.get(j).get("value").toString());
                LinearLayout lay = (LinearLayout) ans_view.findViewById(R.id.lly_answer_size);
                // The listener captures question index i and option index j, which must stay valid
                // against both listmap and imglist for its lookups.
                lay.setOnClickListener(new answerItemOnClickListener(i, j, txt_answer_item));
                lly_answer.addView(ans_view);
            }
            imglist.add(imglist2);
            test_layout.addView(que_view);
        }
    }


    /**
     * Appends a marker to the title and styles only that marker. For "1、Name" (length 6) plus
     * "*[单选]" (5 chars), the bold red 25px spans cover characters 6 to 11. index 1 selects the
     * multiple-choice marker; anything else selects the single-choice one.
     */
    private void set(TextView mTextView, String strmTxthint, int index) {

        String textstr = "";
        if (index == 1) {
            textstr = strmTxthint + "*[多选]";
        } else {
            textstr = strmTxthint + "*[单选]";
        }
        int start_str = strmTxthint.length();
        int end_str = textstr.length();
        Spannable WordtoSpan = new SpannableString(textstr);
        WordtoSpan.setSpan(new AbsoluteSizeSpan(25), start_str, end_str, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        WordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), start_str, end_str, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), start_str, end_str, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTextView.setText(WordtoSpan);
    }

    /**
     * Handles a tap on option j of question i, updating both the option and question states in
     * listmap and the icons stored in imglist.
     */
    class answerItemOnClickListener implements View.OnClickListener {

        private int i;
        private int j;
        private TextView txt;

        public answerItemOnClickListener(int i, int j, TextView txt) {
            this.i = i;
            this.j = j;
            this.txt = txt;


        }

        @Override
        public void onClick(View v) {

            List<Map<String, Object>> the_answer_list = (List<Map<String, Object>>) listmap.get(i).get("option");

            if ("1".equals(listmap.get(i).get("status").toString())) {
                // Single choice clears every option of the question first, so at most one is
                // marked afterward. The tapped option always ends up selected whatever its
                // previous state, so tapping it again does not deselect it.
                for (int k = 0; k < the_answer_list.size(); k++) {
                    the_answer_list.get(k).put("state", "0");
                    ImageView imgk = imglist.get(i).get(k);
                    imgk.setBackgroundResource(R.drawable.radio_false);
                }
                if ("0".equals(the_answer_list.get(j).get("state").toString())) {
                    ImageView imgj = imglist.get(i).get(j);
                    imgj.setBackgroundResource(R.drawable.radio_true);
                    the_answer_list.get(j).put("state", "1");
                    listmap.get(i).put("state", "1");
                } else {
                    the_answer_list.get(j).put("state", "1");
                    listmap.get(i).put("state", "1");
                }
            } else {
                // Multiple choice toggles only the tapped option and leaves the others untouched.
                if ("0".equals(the_answer_list.get(j).get("state").toString())) {

                    ImageView imgj = imglist.get(i).get(j);
                    imgj.setBackgroundResource(R.drawable.multiselect_true);
                    the_answer_list.get(j).put("state", "1");
                    listmap.get(i).put("state", "1");
                } else {

                    ImageView imgj = imglist.get(i).get(j);
                    imgj.setBackgroundResource(R.drawable.multiselect_false);
                    the_answer_list.get(j).put("state", "0");
                    // Unchecking the last selected option makes the question unanswered again.
                    listmap.get(i).put("state", "0");
                    for (int k = 0; k < the_answer_list.size(); k++) {
                        if ("1".equals(the_answer_list.get(k).get("state").toString())) {
                            listmap.get(i).put("state", "1");
                        }
                    }
                }
            }
            listmap.get(i).put("option", the_answer_list);

        }
    }
}
