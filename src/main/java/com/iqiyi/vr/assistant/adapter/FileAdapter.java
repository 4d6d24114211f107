/*
 * Adapts a list of FileInfo entries to a RecyclerView file browser, choosing one row style for the
 * whole list from the FileCategory given at construction. Picture and video rows use item_file as
 * square grid cells, while APK rows and every other category use item_folder with a name, a size
 * and a checkbox. onCreateViewHolder and onBindViewHolder switch on the same fixed category, so
 * the holder created is always the type that binding casts to. Each holder keeps its own copy of
 * the adapter's OnCheckListener, set on every bind, and forwards checkbox changes with its current
 * adapter position. The square thumbnail sizing reads the screen width through the adapter's
 * context, which must be a FileTransferActivity.
 */
package com.iqiyi.vr.assistant.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.base.BaseAdapter;
import com.iqiyi.vr.assistant.adapter.base.BaseViewHolder;
import com.iqiyi.vr.assistant.file.model.FileCategory;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.file.utils.FileUtils;
import com.iqiyi.vr.assistant.image.CustomImageView;
import com.iqiyi.vr.assistant.image.ImageLoader;
import com.iqiyi.vr.assistant.listener.OnCheckListener;
import com.iqiyi.vr.assistant.ui.filetransfer.FileTransferActivity;
import com.iqiyi.vr.assistant.util.CommonUtils;

public class FileAdapter extends BaseAdapter<FileInfo> {
    /**
     * Set only in the constructor; both onCreateViewHolder and onBindViewHolder switch on it,
     * which keeps the holder type that is created in step with the cast done when binding.
     */
    private FileCategory category;
    /**
     * Handed to each holder during binding, so a listener set later reaches a row only when that
     * row is bound again.
     */
    private OnCheckListener checkListener;

    public FileAdapter(Context context, FileCategory category) {
        super(context);
        this.category = category;
    }

    public void setOnCheckListener(OnCheckListener listener) {
        checkListener = listener;
    }

    /**
     * viewType is ignored: every row gets the holder for the adapter's category, and any category
     * other than Picture, Video or APK gets the folder-style holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (category) {
            case Picture:
                holder = new PictureHolder(parent, R.layout.item_file);
                break;
            case Video:
                holder = new VideoHolder(parent, R.layout.item_file);
                break;
            case APK:
                holder = new APKHolder(parent, R.layout.item_folder);
                break;
            default:
                holder = new FolderHolder(parent, R.layout.item_folder);
                break;
        }
        return holder;
    }

    /**
     * Reads the item at the holder's adapter position rather than at the position argument.
     * setData runs before the listener is handed over, so a checkbox state restored from the data
     * is reported only through the listener the holder already held, which a new holder does not
     * have. Only picture and folder rows receive the item click listener; video and APK rows do
     * not.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();
        FileInfo fileInfo = list.get(adapterPosition);
        switch (category) {
            case Picture:
                PictureHolder pictureHolder = (PictureHolder) holder;
                pictureHolder.setData(fileInfo);
                pictureHolder.setOnCheckListener(checkListener);
                pictureHolder.setItemClickListener(itemClickListener);
                break;
            case Video:
                VideoHolder videoHolder = (VideoHolder) holder;
                videoHolder.setData(fileInfo);
                videoHolder.setOnCheckListener(checkListener);
                break;
            case APK:
                APKHolder apkHolder = (APKHolder) holder;
                apkHolder.setData(fileInfo);
                apkHolder.setOnCheckListener(checkListener);
                break;
            default:
                FolderHolder folderHolder = (FolderHolder) holder;
                // Folder-style holders are kept out of RecyclerView's recycle pool, so a holder
                // bound to one row is not reused for another.
                holder.setIsRecyclable(false);
                folderHolder.setData(fileInfo);
                folderHolder.setOnCheckListener(checkListener);
                folderHolder.setItemClickListener(itemClickListener);
                break;
        }
    }

    /**
     * Row for a mixed list: its icon follows each file's own category, worked out from the file
     * path, not the adapter's category. Clicks on the whole row and changes to its checkbox are
     * both reported with getAdapterPosition().
     */
    class FolderHolder extends BaseViewHolder<FileInfo> implements CompoundButton.OnCheckedChangeListener{
        private CustomImageView iv_file;
        private ImageView iv_video;
        private TextView tv_name;
        private TextView tv_size;
        private AppCompatCheckBox cb_select;
        private OnCheckListener checkListener;

        public FolderHolder(ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId);
            itemView.setOnClickListener(this);
            iv_file = (CustomImageView) getView(R.id.iv_file);
            iv_video = (ImageView) getView(R.id.iv_video);
            tv_name = (TextView) getView(R.id.tv_name);
            tv_size = (TextView) getView(R.id.tv_size);
            cb_select = (AppCompatCheckBox) getView(R.id.cb_select);
            cb_select.setOnCheckedChangeListener(this);
        }

        public void setOnCheckListener(OnCheckListener listener) {
            checkListener = listener;
        }

        /**
         * Fires on user taps and also when setData calls setChecked with a value that differs from
         * the current one. The position may be RecyclerView.NO_POSITION (-1) while the holder has
         * no current position.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (checkListener != null)
                checkListener.onCheck(compoundButton, getAdapterPosition(), isChecked);
        }

        @Override
        public void setData(FileInfo fileInfo) {
            switch (FileUtils.getCategoryFromPath(fileInfo.getFilePath())) {
                case Picture:
                    ImageLoader.loadImage(iv_file, "file://" + fileInfo.getFilePath(), getCacheKey(fileInfo));
                    iv_video.setVisibility(View.GONE);
                    break;
                case Video:
                    ImageLoader.loadImage(iv_file, "file://" + fileInfo.getFilePath(), getCacheKey(fileInfo));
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
            // Restoring the stored selection here fires onCheckedChanged whenever it differs from
            // the checkbox's current state.
            cb_select.setChecked(fileInfo.isSelected());
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null)
                itemClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * APK row showing a fixed APK background, the name, the size and a checkbox; no row click
     * handling is set up here, and the adapter never passes one in for this case.
     */
    class APKHolder extends BaseViewHolder<FileInfo> implements CompoundButton.OnCheckedChangeListener{
        CustomImageView iv_file;
        TextView tv_name;
        TextView tv_size;
        AppCompatCheckBox cb_select;
        private OnCheckListener checkListener;

        public APKHolder(ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId);
            iv_file = (CustomImageView) getView(R.id.iv_file);
            tv_name = (TextView) getView(R.id.tv_name);
            tv_size = (TextView) getView(R.id.tv_size);
            cb_select = (AppCompatCheckBox) getView(R.id.cb_select);
            cb_select.setOnCheckedChangeListener(this);
        }

        public void setOnCheckListener(OnCheckListener listener) {
            checkListener = listener;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (checkListener != null)
                checkListener.onCheck(compoundButton, getAdapterPosition(), isChecked);
        }

        @Override
        public void setData(FileInfo fileInfo) {
            iv_file.setBackgroundResource(R.mipmap.file_apk_bg);
            tv_name.setText(fileInfo.getFileName());
            tv_size.setText(CommonUtils.FormatFileSize(fileInfo.getFileSize()));
            cb_select.setChecked(fileInfo.isSelected());
        }
    }

    /**
     * Video grid cell on item_file: the iv_video overlay is made visible once in the constructor,
     * and setData never hides it.
     */
    class VideoHolder extends BaseViewHolder<FileInfo> implements CompoundButton.OnCheckedChangeListener{
        CustomImageView iv_file;
        ImageView iv_video;
        AppCompatCheckBox cb_select;
        private OnCheckListener checkListener;

        public VideoHolder(ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId);
            iv_file = (CustomImageView) getView(R.id.iv_file);
            iv_video = (ImageView) getView(R.id.iv_video);
            iv_video.setVisibility(View.VISIBLE);
            cb_select = (AppCompatCheckBox) getView(R.id.cb_select);
            cb_select.setOnCheckedChangeListener(this);
        }

        public void setOnCheckListener(OnCheckListener listener) {
            checkListener = listener;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (checkListener != null)
                checkListener.onCheck(compoundButton, getAdapterPosition(), isChecked);
        }

        @Override
        public void setData(FileInfo fileInfo) {
            // The cast requires iv_file's parent in item_file to be a RelativeLayout, and the
            // screen-width lookup below requires the adapter's context to be a
            // FileTransferActivity; if either does not hold, a ClassCastException is thrown on
            // every bind.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_file.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            ((FileTransferActivity) FileAdapter.this.context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // Fits four cells across the screen: on a 1080 px wide screen, (1080 - 15) / 4 = 266
            // px with integer division. The same value is used for the height, so the thumbnail is
            // square.
            params.width = (screenWidth - 15) / 4;
            params.height = (screenWidth - 15) / 4;
            iv_file.setLayoutParams(params);
            ImageLoader.loadImage(iv_file, "file://" + fileInfo.getFilePath(), getCacheKey(fileInfo));
            cb_select.setChecked(fileInfo.isSelected());
        }
    }

    /**
     * Picture grid cell on item_file; its sizing and thumbnail loading match VideoHolder, but it
     * has no play overlay.
     */
    class PictureHolder extends BaseViewHolder<FileInfo> implements CompoundButton.OnCheckedChangeListener{
        CustomImageView iv_file;
        AppCompatCheckBox cb_select;
        private OnCheckListener checkListener;

        public PictureHolder(ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId);
            iv_file = (CustomImageView) getView(R.id.iv_file);
            cb_select = (AppCompatCheckBox) getView(R.id.cb_select);
            cb_select.setOnCheckedChangeListener(this);
        }

        @Override
        public void setData(FileInfo fileInfo) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_file.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            ((FileTransferActivity) FileAdapter.this.context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // Same square sizing as VideoHolder: (screenWidth - 15) / 4 for both sides.
            params.width = (screenWidth - 15) / 4;
            params.height = (screenWidth - 15) / 4;
            iv_file.setLayoutParams(params);
            ImageLoader.loadImage(iv_file, "file://" + fileInfo.getFilePath(), getCacheKey(fileInfo));
            cb_select.setChecked(fileInfo.isSelected());
        }

        public void setOnCheckListener(OnCheckListener listener) {
            checkListener = listener;
        }

        /**
         * Reports a tap with the current adapter position, but only when the adapter has an item
         * click listener.
         */
        @Override
        public void onClick(View view) {
            if (itemClickListener != null)
                itemClickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (checkListener != null)
                checkListener.onCheck(compoundButton, getAdapterPosition(), isChecked);
        }
    }
}
