/*
 * Flattens a list of groups into RecyclerView positions: each group takes one header position
 * followed by one per child. Subclasses supply a group's child count and create and bind both
 * kinds of holder; locate turns a flat position back into group and child indexes for choosing the
 * view type and binding. Click listeners are looked up when a row is tapped, so they may be set
 * after binding.
 */
package cn.prilafen.news.wangfei.view.groundrecycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over groups: each group is a header row followed by its child rows.
 */
public abstract class GroupRecyclerAdapter<G, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;
    /**
     * Held by reference; the caller changes it and then notifies the adapter, since counts are
     * recomputed from it on every call.
     */
    private final List<G> groups;
    private OnGroupClickListener onGroupClickListener;
    private OnChildClickListener onChildClickListener;

    public GroupRecyclerAdapter(List<G> groups) {
        this.groups = groups;
    }

    protected abstract GVH onCreateGroupViewHolder(ViewGroup parent);

    protected abstract CVH onCreateChildViewHolder(ViewGroup parent);

    protected abstract void onBindGroupViewHolder(GVH holder, int groupPosition);

    protected abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition);

    protected abstract int getChildCount(G group);

    public G getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.onGroupClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.onChildClickListener = listener;
    }

    /** {group, child} of an adapter position; child is -1 for the group's header row. */
    private int[] locate(int position) {
        // Walks the groups, subtracting each one's size (children plus header). With child counts
        // 2 and 3, position 4 passes group 0 (size 3) leaving 1, which falls in group 1 as child
        // 0; position 0 gives {0, -1}, the header. A position past the end throws.
        for (int g = 0; g < groups.size(); g++) {
            int size = getChildCount(groups.get(g)) + 1;
            if (position < size) {
                return new int[]{g, position - 1};
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        // Sums the children plus one header per group; groups of 2 and 3 children give 7 rows.
        int count = 0;
        for (G group : groups) {
            count += getChildCount(group) + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts hold because onCreateViewHolder made a group holder for header rows and a
        // child holder for the rest, from the same locate result.
        final int[] at = locate(position);
        if (at[1] < 0) {
            onBindGroupViewHolder((GVH) holder, at[0]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGroupClickListener != null) {
                        onGroupClickListener.onGroupItemClick(v, at[0]);
                    }
                }
            });
        } else {
            onBindChildViewHolder((CVH) holder, at[0], at[1]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChildClickListener != null) {
                        onChildClickListener.onChildClick(v, at[0], at[1]);
                    }
                }
            });
        }
    }
}
