/*
 * Shows a popup with two linked wheels: the first lists group names, the second lists the entries
 * of the selected group, and confirm passes both to a callback. Input is a list of maps, each
 * holding a "name" string and a "citys" list of strings; initProvinceDatas turns it into a name
 * array plus a name-to-entries map. Moving the first wheel rebuilds the second wheel's adapter and
 * resets it to index 0, while moving the second only re-reads its current entry. After every
 * change the label shows the current second-wheel value.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobPopWindow extends PopupWindow implements OnWheelChangedListener {
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private TextView cityr_text;

    protected String[] mProvinceDatas;
    /**
     * Maps each group name to its entries. A duplicate name keeps only the entries of its last
     * occurrence, because later put calls replace earlier ones.
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<>();

    protected String mCurrentProviceName;

    /**
     * Selected second-wheel value; empty string when the group has no entries.
     */
    protected String mCurrentCityName;

    private PopCityWindow pcw;

    private LayoutInflater layoutInflater;
    private Context context;
    private List<Map<String, Object>> dataMap;

    @SuppressLint("InflateParams")
    public JobPopWindow(Context context, List<Map<String, Object>> dataMap) {

        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.wheel_job, null);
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
        initPop(view);
        setUpListener();
        // Order matters: initPop finds both wheels used by the next two calls, and setUpData reads
        // dataMap, which is assigned above.
        setUpData();
    }

    private void initPop(View view) {
        mViewProvince = (WheelView) view.findViewById(R.id.id_province);
        mViewCity = (WheelView) view.findViewById(R.id.id_city);
        cityr_text = (TextView) view.findViewById(R.id.cityr_text);
        view.findViewById(R.id.cityr_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is group and entry joined by a dash with a trailing space; for group
                // "A" and entry "B" the callback gets "A-B ".
                pcw.SaveData(mCurrentProviceName + "-"+ mCurrentCityName+" ");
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
        mViewCity.addChangingListener(this);
    }

    /**
     * 设置省，市的数据
     */
    private void setUpData() {
        initProvinceDatas();
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this.context,mProvinceDatas));
        updateCities();
    }

    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        // Indexes the name array by the first wheel's position, so the input list needs at least
        // one entry.
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        // A name with no map entry gets a single blank item, so the second wheel still has
        // something to show.
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<>(this.context,cities));
        // Resetting to 0 keeps the index inside the new array, which may be shorter than the
        // previous group's.
        mViewCity.setCurrentItem(0);
        updateAreas();
    }

    private void updateAreas() {
        int pCurrent = mViewCity.getCurrentItem();
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        // Falls back to an empty string when the group is unmapped or the index is past the end; a
        // group whose "citys" list is empty gives a length-0 array, so index 0 >= 0 selects "".
        mCurrentCityName = (cities == null || pCurrent >= cities.length) ? "" : cities[pCurrent];
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        }
            // Runs for either wheel, so moving the first wheel also shows the freshly reset
            // second-wheel value.
            cityr_text.setText(mCurrentCityName);
    }

    public void setOnCityListener(PopCityWindow pcw) {
        this.pcw = pcw;
    }

    public interface PopCityWindow {

        void SaveData(String city);
    }

    protected void initProvinceDatas() {
        List<Map<String, Object>> provinceList = new ArrayList<>();

        // Seeds the selection from the first entry; updateCities later overwrites both fields from
        // the wheel positions.
        if (this.dataMap != null && !this.dataMap.isEmpty()) {
            mCurrentProviceName=((Map)this.dataMap.get(0)).get("name").toString();
            List<String> cityList = (List) ((Map)this.dataMap.get(0)).get("citys");
            if (cityList != null && !cityList.isEmpty()) {
                mCurrentCityName = cityList.get(0);
            }
        }
        // Every entry must carry a "name" and a non-null "citys" list, because both are read here
        // without checks.
        mProvinceDatas = new String[this.dataMap.size()];
        for (int i = 0; i < this.dataMap.size(); i++) {
            mProvinceDatas[i] = ((Map)this.dataMap.get(i)).get("name").toString();
            List<String> cityList = (List) ((Map)this.dataMap.get(i)).get("citys");
            String[] cityNames = new String[cityList.size()];
            for (int j = 0; j < cityList.size(); j++) {
                cityNames[j] = cityList.get(j);
            }
            mCitisDatasMap.put( ((Map)this.dataMap.get(i)).get("name").toString(), cityNames);
        }
    }
}
