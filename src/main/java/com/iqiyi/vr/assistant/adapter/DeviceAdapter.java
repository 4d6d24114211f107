/*
 * Shows each DeviceInfo in the adapter's list as one item_device row that holds its device name.
 * onCreateViewHolder builds a DeviceHolder for each row, and onBindViewHolder writes the name for
 * that position and passes in the click listener. A tap reports the row's current adapter
 * position, not the DeviceInfo itself.
 */
package com.iqiyi.vr.assistant.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.base.BaseAdapter;
import com.iqiyi.vr.assistant.adapter.base.BaseViewHolder;
import com.iqiyi.vr.assistant.model.DeviceInfo;

/**
 * Lists the headsets found on the network; tapping a row reports it to OnItemClickListener.onClick.
 */
public class DeviceAdapter extends BaseAdapter<DeviceInfo> {

    public DeviceAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceHolder(parent, R.layout.item_device);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceHolder deviceHolder = (DeviceHolder) holder;
        // Runs on every reuse, so a recycled row's old name is always replaced.
        deviceHolder.setData(list.get(position));
        deviceHolder.setItemClickListener(itemClickListener);
    }

    class DeviceHolder extends BaseViewHolder<DeviceInfo> {
        private TextView tv_device_name;

        public DeviceHolder(ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId);
            tv_device_name = (TextView) getView(R.id.tv_device_name);
        }

        @Override
        public void setData(DeviceInfo deviceInfo) {
            // A null name leaves the TextView empty.
            tv_device_name.setText(deviceInfo.getDeviceName());
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Read at tap time, so the position is NO_POSITION (-1) if the row is going away
                // during a data change.
                itemClickListener.onClick(v, getAdapterPosition());
            }
        }
    }
}
