/*
 * A RelativeLayout listing the files of a running transfer and showing each one's progress.
 * initView inflates the layout, wires the back and cancel buttons to the registered
 * OnTransferListViewListener and sets up the RecyclerView. notifyDataSetChanged then loads a
 * deduplicated copy of the files into a newly bound adapter. updateProgress edits the on-screen
 * rows in place and drops entries that reach 100 or -1.
 */
package com.iqiyi.vr.assistant.ui.filetransfer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.TransferListAdapter;
import com.iqiyi.vr.assistant.custom.DeviderItemDecoration;
import com.iqiyi.vr.assistant.custom.WrapLinearLayoutManager;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TransferListView extends RelativeLayout {

    private static final String TAG = TransferListView.class.getSimpleName();

    private Context                   context;
    private ImageView                 btn_back;
    private TextView                  tv_cancel;
    private RecyclerView              rv_transfer_list;
    /**
     * This view's own copy of the files, so later changes to the caller's list do not reach it;
     * notifyDataSetChanged keeps it free of equal duplicates.
     */
    private List<FileInfo>            transferList = new ArrayList<>();
    private TransferListAdapter       adapter;
    private OnTransferListViewListener listener;

    public TransferListView(Context context) {
        super(context);
        initView(context);
    }

    public TransferListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TransferListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflates into this layout as parent, so the findViewById calls below search the inflated
        // children; it must come before them.
        View.inflate(context, R.layout.view_transfer_list, this);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        // 返回按钮
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is not null-checked, so setOnTransferListViewListener has to be
                // called before this button can be clicked; the same holds for cancel.
                listener.onBack();
            }
        });

        // 取消传输
        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });

        rv_transfer_list = (RecyclerView) findViewById(R.id.rv_transfer_list);
        // isCurrentListViewItemVisible casts the layout manager to LinearLayoutManager, so
        // whatever is set here must be one.
        rv_transfer_list.setLayoutManager(new WrapLinearLayoutManager(context));
        rv_transfer_list
                .addItemDecoration(new DeviderItemDecoration(context, LinearLayoutManager.VERTICAL, 1));
    }

    /**
     * Keeps the first occurrence of each equal FileInfo and preserves order, e.g. [A, B, A]
     * becomes [A, B]; fileList must be non-null because the loop dereferences it.
     */
    public void notifyDataSetChanged(List<FileInfo> fileList) {
        transferList.clear();
        for (FileInfo file : fileList) {
            if (!transferList.contains(file)) {
                transferList.add(file);
            }
        }
        // A new adapter is built and bound on every call, so the adapter field always refers to
        // the one updateProgress must notify.
        adapter = new TransferListAdapter(context);
        rv_transfer_list.setAdapter(adapter);
        adapter.notifyDataSetChanged(transferList);
    }

    /**
     * 更新进度
     */
    public void updateProgress(FileInfo file, int progress) {
        // Nothing to update before notifyDataSetChanged has filled the list.
        if (transferList == null || transferList.size() == 0) {
            return;
        }
        for (int i = 0; i < transferList.size(); i++) {
            // Only rows currently on screen are touched, matched by file path, because
            // getViewHolder finds holders only for laid-out positions.
            if (isCurrentListViewItemVisible(i) &&
                    transferList.get(i).getFilePath().equals(file.getFilePath())) {
                TransferListAdapter.TransferViewHolder holder = getViewHolder(i);
                holder.progressBar.setProgress(progress);
                // Shows the transferred amount over the total, e.g. progress 40 of a 2000000-byte
                // file gives 40 * 2000000 / 100 = 800000 before formatting.
                holder.tv_progress.setText(CommonUtils.FormatFileSize(progress * file.getFileSize() / 100L) + " / " +
                        CommonUtils.FormatFileSize(file.getFileSize()));
                // At 100, or -1 for a failed transfer, the file leaves transferList and the adapter
                // is given the remaining entries.
                if (progress == 100 || progress == -1) {
                    transferList.remove(file);
                    adapter.notifyItemChangedCompat(i);
                    adapter.notifyDataSetChanged(transferList);
                }
            }
        }

    }

    /**
     * findViewHolderForLayoutPosition returns null for a position that is not laid out, which is
     * why callers check visibility first.
     */
    private TransferListAdapter.TransferViewHolder getViewHolder(int position) {
        return (TransferListAdapter.TransferViewHolder) rv_transfer_list.findViewHolderForLayoutPosition(position);
    }

    /**
     * 判断position是否在RecyclerView可显示的范围内
     */
    private boolean isCurrentListViewItemVisible(int position) {
        LinearLayoutManager mLayoutManager =
                (LinearLayoutManager) rv_transfer_list.getLayoutManager();
        int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
        // Inclusive range; with no visible rows both ends are RecyclerView.NO_POSITION (-1), so no
        // valid index passes.
        return firstVisiblePosition <= position && position <= lastVisiblePosition;
    }

    public void setOnTransferListViewListener(OnTransferListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the two header buttons, supplied by the hosting screen.
     */
    public interface OnTransferListViewListener {
        void onBack();

        void onCancel();
    }
}
