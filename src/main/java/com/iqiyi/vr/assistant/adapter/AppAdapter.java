package com.iqiyi.vr.assistant.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.base.BaseAdapter;
import com.iqiyi.vr.assistant.adapter.base.BaseViewHolder;
import com.iqiyi.vr.assistant.custom.CircleProgressBar;
import com.iqiyi.vr.assistant.image.CustomImageView;
import com.iqiyi.vr.assistant.image.ImageLoader;
import com.iqiyi.vr.assistant.model.AppInfo;

/**
 * App rows: logo, name, size and one state control (download, update or uninstall button, a
 * progress ring while downloading, or the ready mark). A rank list also numbers its rows. Taps go
 * to the row (onItemClick), its state button (onClick) and its swipe-revealed cancel
 * (onCancelClick).
 */
public class AppAdapter extends BaseAdapter<AppInfo> {
    private boolean rank;

    public AppAdapter(Context context, boolean rank) {
        super(context);
        this.rank = rank;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(parent, R.layout.item_app);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppHolder appHolder = (AppHolder) holder;
        appHolder.setItemClickListener(itemClickListener);
        appHolder.tv_rank.setVisibility(rank ? View.VISIBLE : View.GONE);
        appHolder.tv_rank.setText(String.valueOf(position + 1));
        appHolder.setData(list.get(position));
    }

    public class AppHolder extends BaseViewHolder<AppInfo> {
        /** Public so the lists can show install progress without a rebind. */
        public CircleProgressBar progressBar;
        public TextView btn_appState;
        public LinearLayout ll_ready;
        private View ll_content;
        private TextView tv_rank;
        private CustomImageView iv_logo;
        private TextView tv_name;
        private TextView tv_size;
        private TextView btn_cancel;

        public AppHolder(ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId);
            ll_content = getView(R.id.ll_content);
            tv_rank = getView(R.id.tv_rank);
            iv_logo = getView(R.id.iv_logo);
            tv_name = getView(R.id.tv_name);
            tv_size = getView(R.id.tv_size);
            btn_appState = getView(R.id.btn_appState);
            progressBar = getView(R.id.progressBar);
            ll_ready = getView(R.id.ll_ready);
            btn_cancel = getView(R.id.btn_cancel);
            // The content takes the row's taps itself, so the cancel button under it gets none.
            ll_content.setOnClickListener(this);
            btn_appState.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
        }

        @Override
        public void setData(AppInfo info) {
            // A reused row may have been left swiped open.
            ll_content.setTranslationX(0);
            ImageLoader.loadImage(iv_logo, info.getApp_logo(), getCacheKey(info));
            tv_name.setText(info.getApp_name());
            tv_size.setText(info.getApp_package_size() + context.getString(R.string.zhao));
            // 0 download, 1 update, 3 uninstall (installed-app list), 4 downloading, else ready
            int state = info.getApp_state();
            boolean button = state == 0 || state == 1 || state == 3;
            btn_appState.setVisibility(button ? View.VISIBLE : View.GONE);
            progressBar.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
            ll_ready.setVisibility(!button && state != 4 ? View.VISIBLE : View.GONE);
            if (state == 0) {
                btn_appState.setText(R.string.download);
            } else if (state == 1) {
                btn_appState.setText(R.string.update);
            } else if (state == 3) {
                btn_appState.setText(R.string.app_uninstall);
            } else if (state == 4) {
                progressBar.setProgress(info.getProgress());
            }
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener == null) {
                return;
            }
            if (view == btn_appState) {
                itemClickListener.onClick(view, getAdapterPosition());
            } else if (view == btn_cancel) {
                itemClickListener.onCancelClick(view, getAdapterPosition());
            } else {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
