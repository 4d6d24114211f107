/*
 * Displays files being transferred, one item_transfer_file row each, with an icon or thumbnail,
 * the name, a progress bar and a label showing transferred against total size. Rows have no
 * listeners; each bind redraws the row from the FileInfo's current progress and size.
 */
package com.iqiyi.vr.assistant.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.base.BaseAdapter;
import com.iqiyi.vr.assistant.adapter.base.BaseViewHolder;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.file.utils.FileUtils;
import com.iqiyi.vr.assistant.image.CustomImageView;
import com.iqiyi.vr.assistant.image.ImageLoader;
import com.iqiyi.vr.assistant.util.CommonUtils;

public class TransferListAdapter extends BaseAdapter<FileInfo> {
    public TransferListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransferViewHolder(parent, R.layout.item_transfer_file);
    }

    /**
     * Each holder is made non-recyclable, and the row's item is read at getAdapterPosition()
     * rather than at the position argument.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();
        FileInfo fileInfo = list.get(adapterPosition);
        final TransferViewHolder viewHolder = (TransferViewHolder) holder;
        holder.setIsRecyclable(false);
        viewHolder.setData(fileInfo);
    }

    public class TransferViewHolder extends BaseViewHolder<FileInfo>{
        private CustomImageView iv_file;
        private ImageView iv_video;
        private TextView tv_name;
        /**
         * Public, so code that holds the holder can reach the progress views directly.
         */
        public ProgressBar progressBar;
        public TextView tv_progress;

        public TransferViewHolder(ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId);
            iv_file = (CustomImageView) getView(R.id.iv_file);
            iv_video = (ImageView) getView(R.id.iv_video);
            tv_name = (TextView) getView(R.id.tv_name);
            progressBar = (ProgressBar) getView(R.id.progressBar);
            tv_progress = (TextView) getView(R.id.tv_progress);
        }

        @Override
        public void setData(FileInfo fileInfo) {
            // Pictures and videos get a thumbnail, with the overlay shown for videos; APKs and all
            // other files get fixed backgrounds, as in the other file adapters.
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
            tv_name.setText(fileInfo.getFileName());
            progressBar.setProgress(fileInfo.getProgress());
            // Treats progress as a percentage of the file size: the transferred amount is progress
            // × size / 100 with integer division, so progress 25 on a size of 4,096 gives 1,024,
            // which is shown against the formatted total.
            tv_progress.setText(CommonUtils.FormatFileSize(fileInfo.getProgress() * fileInfo.getFileSize() / 100L)
                    + " / " + CommonUtils.FormatFileSize(fileInfo.getFileSize()));
        }
    }
}
