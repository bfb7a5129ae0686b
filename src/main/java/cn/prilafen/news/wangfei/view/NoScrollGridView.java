package cn.prilafen.news.wangfei.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zensato.ui.WrapContentGridView;

/**
 * A GridView as tall as all its rows: the app's name for com.zensato.ui.WrapContentGridView.
 */
public class NoScrollGridView extends WrapContentGridView {
    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
