/*
 * Serves items from a fixed array. getItemText gives null for any index outside the array, which
 * WheelView draws as an empty row.
 */
package cn.prilafen.news.wangfei.view.wheelview.adapters;

import android.content.Context;

/**
 * Wheel items from an array, shown by their toString.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
    }
}
