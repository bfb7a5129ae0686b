package cn.prilafen.news.wangfei.view.irecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of an IRecyclerView's adapter: its position in that adapter, without the refresh header row.
 */
public class IViewHolder extends RecyclerView.ViewHolder {
    public IViewHolder(View itemView) {
        super(itemView);
    }

    public int getIAdapterPosition() {
        return getAdapterPosition() - 1;
    }
}
