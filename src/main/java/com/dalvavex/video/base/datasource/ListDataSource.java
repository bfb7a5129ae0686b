/*
 * Contract for a list store. Refresh, write and delete operations report through a ResultCallback,
 * paged and list loads report through a LoadCallback, and loadAll returns its items directly. Each
 * callback gets a success flag and a list of items; the meaning of the boolean return values is
 * left to implementations.
 */
package com.dalvavex.video.base.datasource;

import android.content.Context;

import java.util.List;

public interface ListDataSource<E> {
    boolean refresh(Context ctx, ListDataSource.ResultCallback callback);

    boolean save(Context ctx, E item, ListDataSource.ResultCallback callback);

    boolean insert(Context ctx, E item, Integer index, String extra, ListDataSource.ResultCallback callback);

    boolean insertAll(Context ctx, List<E> items, List<Integer> indexes, List<String> extras, ListDataSource.ResultCallback callback);

    boolean update(Context ctx, E item, ListDataSource.ResultCallback callback);

    boolean updateAll(Context ctx, List<E> items, ListDataSource.ResultCallback callback);

    boolean clear(Context ctx, E item, ListDataSource.ResultCallback callback);

    boolean delete(Context ctx, E item, ListDataSource.ResultCallback callback);

    boolean deleteAll(Context ctx, List<E> items, ListDataSource.ResultCallback callback);

    boolean loadPage(Context ctx, int page, ListDataSource.LoadCallback<E> callback);

    boolean loadList(Context ctx, List<E> items, ListDataSource.LoadCallback<E> callback);

    List<E> loadAll(Context ctx);

    public static abstract interface LoadCallback<E> {
        public abstract void onResult(boolean success, List<E> items);
    }

    /**
     * The method signatures use this type raw, so at those call sites its item list carries no
     * element type.
     */
    public static abstract interface ResultCallback<E> {
        public abstract void onResult(boolean success, List<E> items);
    }
}
