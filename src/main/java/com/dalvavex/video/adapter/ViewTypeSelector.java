/*
 * Supplies BaseListAdapter with the view-type count, each row's type and its layout id.
 */
package com.dalvavex.video.adapter;

public interface ViewTypeSelector<T>{
    int getTypeCount();
    int getLayoutId( int type, T item);

    int getItemType(int position, T item);
}
