/*
 * Shows selected FileInfo entries as item_folder rows, each with an icon or thumbnail, the name,
 * the size and a checkbox, and reports checkbox changes through an OnCheckListener. There is a
 * single holder type; each bind fills the row from the data and then hands the holder the
 * adapter's current listener.
 */
package com.iqiyi.vr.assistant.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.base.BaseAdapter;
import com.iqiyi.vr.assistant.adapter.base.BaseViewHolder;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.file.utils.FileUtils;
import com.iqiyi.vr.assistant.image.CustomImageView;
import com.iqiyi.vr.assistant.image.ImageLoader;
import com.iqiyi.vr.assistant.listener.OnCheckListener;
import com.iqiyi.vr.assistant.util.CommonUtils;

public class SelectListAdapter extends BaseAdapter<FileInfo> {
    /**
     * Copied into each FileHolder during binding, so a listener set later reaches a row only when
     * that row is bound again.
     */
    private OnCheckListener checkListener;

    public SelectListAdapter(Context context) {
        super(context);
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.checkListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(parent, R.layout.item_folder);
    }

    /**
     * Indexes the list by getAdapterPosition() and makes each holder non-recyclable. setData runs
     * before setCheckListener, so a new holder reports nothing while its checkbox is being set
     * from the data.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();
        FileInfo fileInfo = list.get(adapterPosition);
        final FileHolder fileHolde = (FileHolder) holder;
        holder.setIsRecyclable(false);
        fileHolde.setData(fileInfo);
        fileHolde.setCheckListener(checkListener);
    }

    class FileHolder extends BaseViewHolder<FileInfo> implements CompoundButton.OnCheckedChangeListener{
        private CustomImageView iv_file;
        private ImageView iv_video;
        private TextView tv_name;
        private TextView tv_size;
        private AppCompatCheckBox cb_select;
        private OnCheckListener checkListener;

        public FileHolder(ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId);
            iv_file = (CustomImageView) getView(R.id.iv_file);
            iv_video = (ImageView) getView(R.id.iv_video);
            tv_name = (TextView) getView(R.id.tv_name);
            tv_size = (TextView) getView(R.id.tv_size);
            cb_select = (AppCompatCheckBox) getView(R.id.cb_select);
            cb_select.setOnCheckedChangeListener(this);
        }

        public void setCheckListener(OnCheckListener listener) {
            checkListener = listener;
        }

        /**
         * Reports user taps and data-driven setChecked changes alike, using the holder's adapter
         * position at that moment.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (checkListener != null)
                checkListener.onCheck(compoundButton, getAdapterPosition(), isChecked);
        }

        /**
         * The icon follows the file's category as derived from its path: pictures and videos get
         * thumbnails, with the iv_video overlay added for videos, while APKs and everything else
         * get fixed backgrounds. The third argument to the load call is the file name, where
         * FileAdapter passes getCacheKey.
         */
        @Override
        public void setData(FileInfo fileInfo) {
            // The file name only names the request to Fresco's listeners; thumbnails are cached by
            // their file:// URI.
            switch (FileUtils.getCategoryFromPath(fileInfo.getFilePath())) {
                case Picture:
                    ImageLoader.loadImage(iv_file, "file://" + fileInfo.getFilePath(), fileInfo.getFileName());
                    iv_video.setVisibility(View.GONE);
                    break;
                case Video:
                    ImageLoader.loadImage(iv_file, "file://" + fileInfo.getFilePath(), fileInfo.getFileName());
                    iv_video.setVisibility(View.VISIBLE);
                    break;
                case APK:
                    iv_file.setBackgroundResource(R.mipmap.file_apk_bg);
                    iv_video.setVisibility(View.GONE);
                    break;
                default:
                    iv_file.setBackgroundResource(R.mipmap.file_folder_bg);
                    iv_video.setVisibility(View.GONE);
                    break;
            }
            tv_size.setText(CommonUtils.FormatFileSize(fileInfo.getFileSize()));
            tv_name.setText(fileInfo.getFileName());
            // Fires onCheckedChanged whenever the stored selection differs from the checkbox's
            // current state.
            cb_select.setChecked(fileInfo.isSelected());
        }
    }
}
