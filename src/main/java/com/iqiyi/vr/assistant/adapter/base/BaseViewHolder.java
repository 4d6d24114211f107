/*
 * Base RecyclerView row holder: it inflates its layout against the parent without attaching it and
 * sends clicks on the whole row to onClick, which does nothing unless a subclass overrides it.
 * Subclasses fill the row in setData and look up children through getView.
 */
package com.iqiyi.vr.assistant.adapter.base;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.listener.OnItemClickListener;
import com.iqiyi.vr.assistant.model.AppInfo;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener{

    protected OnItemClickListener itemClickListener;

    public BaseViewHolder(ViewGroup parent, @LayoutRes int resId) {
        super(LayoutInflater.from(parent.getContext()).inflate(resId, parent, false));
        itemView.setOnClickListener(this);
    }

    protected <V extends View> V getView(@IdRes int viewId) {
        // Unchecked cast: the caller's target type picks V, so a mismatched view shows up as a
        // ClassCastException where the result is assigned.
        return (V) itemView.findViewById(viewId);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {}

    public abstract void setData(T t);

    /**
     * App name for AppInfo, file name for FileInfo, the string itself for String; any other type,
     * or a null item, gives null.
     */
    protected String getCacheKey(T t) {
        if(t instanceof AppInfo) {
            return ((AppInfo) t).getApp_name();
        }else if(t instanceof FileInfo) {
            return ((FileInfo) t).getFileName();
        }else if(t instanceof String) {
            return (String)t;
        }
        return null;
    }

}
