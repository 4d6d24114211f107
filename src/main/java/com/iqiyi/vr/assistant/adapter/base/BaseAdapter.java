/*
 * Base RecyclerView adapter that holds the context, the data list and an item click listener for
 * subclasses. Subclasses call super.onCreateViewHolder so the inflater comes from the parent's
 * context, then return their own holder; notifyDataSetChanged(List) swaps the list and redraws
 * every row.
 */
package com.iqiyi.vr.assistant.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.iqiyi.vr.assistant.listener.OnItemClickListener;

import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> list;
    protected OnItemClickListener itemClickListener;

    public BaseAdapter(Context context) {
        this.context = context;
    }

    protected void initLayoutInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void notifyDataSetChanged(List<T> list) {
        this.list = list;
        super.notifyDataSetChanged();
    }

    public void notifyItemChangedCompat(int position) {
        super.notifyItemChanged(position);
    }

    public void notifyItemRemovedCompat(int position) {
        super.notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        initLayoutInflater(parent.getContext());
        // Always returns null here; a working adapter overrides this and builds its holder after
        // calling super.
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list, as before any data is set, shows zero rows.
        return list == null ? 0 : list.size();
    }

}
