/*
 * Shows a popup window with one wheel that lists the strings passed in, and hands the chosen
 * string to a registered callback. The constructor inflates the layout, finds the wheel and
 * buttons, registers itself as the wheel's change listener, then copies the list into the array
 * behind the wheel adapter. Each wheel change re-reads the current index into mCurrentProviceName
 * and shows it in the label. Confirm passes that value to the callback and closes; cancel only
 * closes.
 */
package cn.prilafen.news.wangfei.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.view.wheelview.OnWheelChangedListener;
import cn.prilafen.news.wangfei.view.wheelview.WheelView;
import cn.prilafen.news.wangfei.view.wheelview.adapters.ArrayWheelAdapter;

import java.util.List;

public class EduPopWindow extends PopupWindow implements OnWheelChangedListener {
    private WheelView mViewProvince;
    private TextView cityr_text;

    /**
     * Array copy of dataMap, built once in initProvinceDatas; its indices match the wheel's item
     * positions.
     */
    protected String[] mProvinceDatas;

    /**
     * Current selection, set from the wheel index at setup and on every change; it is the value
     * the confirm button passes on.
     */
    protected String mCurrentProviceName;

    /**
     * Receives the chosen value; it is set through setOnCityListener, which has to happen before
     * confirm is pressed.
     */
    private PopEduWindow pcw;

    private LayoutInflater layoutInflater;
    private Context context;
    private List<String> dataMap;

    @SuppressLint("InflateParams")
    public EduPopWindow(Context context, List<String> dataMap) {

        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.wheel_edu, null);
        this.context = context;
        this.setContentView(view);
        this.dataMap = dataMap;
        // 设置宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(android.R.style.Animation_InputMethod);
        //获得焦点
        this.setFocusable(true);
        //设置空击空间被pop消失
        this.setOutsideTouchable(true);
        //设置背景
        this.setBackgroundDrawable(new BitmapDrawable());
        // 软键盘弹出时调整窗口大小
        this.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
        // Order matters: initPop finds the wheel that setUpListener and setUpData use, and
        // setUpData reads dataMap, so that field is assigned above first.
        initPop(view);
        setUpListener();
        setUpData();
    }

    private void initPop(View view) {
        mViewProvince = (WheelView) view.findViewById(R.id.id_province);
        cityr_text = (TextView) view.findViewById(R.id.cityr_text);
        view.findViewById(R.id.cityr_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pcw.SaveData(mCurrentProviceName);
                dismiss();
            }
        });
        view.findViewById(R.id.cityr_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     *  添加change监听
     */
    private void setUpListener() {
        mViewProvince.addChangingListener(this);
    }

    /**
     * 设置滚轮的数据
     */
    private void setUpData() {
        initProvinceDatas();
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this.context,mProvinceDatas));
        updateCities();
    }

    private void updateCities() {
        // Reads the wheel's index and looks it up in the array built from dataMap, so the list
        // needs at least one entry.
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            updateCities();
        }
        // The label is written only here, so it changes only after a change event, while the
        // selected value is already tracked from setup.
        cityr_text.setText(mCurrentProviceName);
    }

    public void setOnCityListener(PopEduWindow pcw) {
        this.pcw = pcw;
    }

    public interface PopEduWindow {
        void SaveData(String city);
    }

    /**
     * Copies the list element by element, so the order of dataMap becomes the wheel's order.
     */
    protected void initProvinceDatas() {
        List<String> provinceList = this.dataMap;
        mProvinceDatas = new String[provinceList.size()];

        for (int i = 0; i < provinceList.size(); i++) {
            mProvinceDatas[i] = provinceList.get(i);

        }
    }
}
