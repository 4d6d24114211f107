/*
 * A selection list shown before a transfer starts. notifyDataSetChanged loads a deduplicated
 * fileList into a SelectListAdapter. Row check changes come back through checkListener, which
 * marks the FileInfo, tells the host and recomputes the select-all label. The select-all button
 * sets every file at once. The start button opens a confirm dialog, and on confirm the selected
 * files are gathered into transferList and handed to onStartTransfer, hiding this view. The
 * isSelectAll field mirrors the label, while the isSelectAll() method recomputes the state from
 * the files.
 */
package com.iqiyi.vr.assistant.ui.filetransfer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.SelectListAdapter;
import com.iqiyi.vr.assistant.custom.DeviderItemDecoration;
import com.iqiyi.vr.assistant.custom.dialog.CommitDialog;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.listener.OnCheckListener;

import java.util.ArrayList;
import java.util.List;

public class TransferSelectView extends RelativeLayout {

    private static final String TAG = TransferSelectView.class.getSimpleName();

    private Context context;
    private ImageView btn_back;
    private TextView tv_all;
    private TextView tv_start;
    private RecyclerView rv_transfer_list;
    private List<FileInfo> fileList = new ArrayList<>();
    /**
     * Filled only on confirm and emptied only in notifyDataSetChanged; the host receives this same
     * list object.
     */
    private List<FileInfo> transferList = new ArrayList<>();
    private SelectListAdapter adapter;
    /**
     * Starts true, but notifyDataSetChanged recomputes it through resetSelectAll before the user
     * sees the label.
     */
    private boolean isSelectAll = true;
    private OnTransferViewListener listener;

    private CommitDialog.OnCommitDialogListener commitDialogListener
            = new CommitDialog.OnCommitDialogListener() {

        @Override
        public void onConfirm() {
            for (FileInfo file : fileList) {
                // Collects selected files in fileList order.
                if (file.isSelected()) {
                    transferList.add(file);
                }
            }
            // If nothing is selected, the view stays visible and the host is not called.
            if (transferList == null || transferList.size() == 0) {
                return;
            }
            // The view hides itself before handing the list to the host.
            setVisibility(GONE);
            listener.onStartTransfer(transferList);
        }
    };


    public TransferSelectView(Context context) {
        super(context);
        initView(context);
    }

    public TransferSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TransferSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_transfer, this);
        this.context = context;
        btn_back = (ImageView) findViewById(R.id.btn_back);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_start = (TextView) findViewById(R.id.tv_start);

        // 返回
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view hides itself before the host is told, just as it does when a transfer
                // starts.
                setVisibility(GONE);
                listener.onBack();
            }
        });

        // 开始传输
        tv_start.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no files loaded, no dialog is shown.
                if (fileList == null || fileList.size() == 0) {
                    return;
                }
                initTransferDialog();
            }
        });

        // 全选
        tv_all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fileList == null || fileList.size() == 0) {
                    return;
                }
                // The flag and label flip first, then selectAll applies the new state to every
                // file, e.g. with everything selected a click deselects all.
                if (isSelectAll) {
                    isSelectAll = false;
                    tv_all.setText(getResources().getString(R.string.file_all_select));
                    tv_all.setTextColor(0xffffffff);
                } else {
                    isSelectAll = true;
                    tv_all.setText(getResources()
                            .getString(R.string.file_cancel_all_select));
                    tv_all.setTextColor(0xff00caa7);
                }
                selectAll(isSelectAll);
            }
        });

        rv_transfer_list = (RecyclerView) findViewById(R.id.rv_transfer_list);
        rv_transfer_list.setLayoutManager(new LinearLayoutManager(context));
        rv_transfer_list
                .addItemDecoration(new DeviderItemDecoration(context, LinearLayoutManager.VERTICAL, 1));
        adapter = new SelectListAdapter(context);
        rv_transfer_list.setAdapter(adapter);
        // checkListener is a field initializer, which Java runs before the constructor body calls
        // initView, so it is already set here even though it is declared lower down.
        adapter.setOnCheckListener(checkListener);
    }

    private void initTransferDialog() {
        CommitDialog dialog = new CommitDialog(context, commitDialogListener);
        dialog.setTitleText(getResources().getString(R.string.transfer_dialog_title));
        dialog.setPromptText(getResources().getString(R.string.transfer_dialog_prompt));
        dialog.show();
    }

    /**
     * 重置全选状态
     */
    private void resetSelectAll() {
        // Recomputes from the files' flags, e.g. with three files and two selected the result is
        // false and the label offers select all; an empty list also gives false.
        if (isSelectAll()) {
            isSelectAll = true;
            tv_all.setText(getResources()
                    .getString(R.string.file_cancel_all_select));
            tv_all.setTextColor(0xff00caa7);
        } else {
            isSelectAll = false;
            tv_all.setText(getResources().getString(R.string.file_all_select));
            tv_all.setTextColor(0xffffffff);
        }
    }

    /**
     * 验证当前选择项是否已全部选中
     */
    private boolean isSelectAll() {
        if (fileList == null || fileList.size() == 0) {
            return false;
        }
        for (FileInfo info : fileList) {
            if (!info.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The host's onSelect is not called for these bulk changes, only the adapter is refreshed.
     */
    private void selectAll(boolean isSelectAll) {
        for (FileInfo file : fileList) {
            file.setSelected(isSelectAll);
            adapter.notifyDataSetChanged(fileList);
        }
    }

    /**
     * Both lists are cleared first; a null or empty list leaves the view empty with the select-all
     * label unset, and duplicates are dropped by equals.
     */
    public void notifyDataSetChanged(List<FileInfo> list) {
        fileList.clear();
        transferList.clear();
        if (list != null && list.size() != 0) {
            for (FileInfo file : list) {
                if (!fileList.contains(file)) {
                    fileList.add(file);
                }
            }
        }
        resetSelectAll();
        adapter.notifyDataSetChanged(fileList);
    }

    private OnCheckListener checkListener = new OnCheckListener() {

        @Override
        public void onCheck(CompoundButton buttonView, int position, boolean isChecked) {
            // The row position is used as an index into fileList, which relies on the adapter
            // showing fileList in the same order.
            FileInfo file = fileList.get(position);
            file.setSelected(isChecked);
            listener.onSelect(file, isChecked);
            resetSelectAll();

        }
    };

    public void setOnTransferViewListener(OnTransferViewListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the host for single-row checks, going back, and the confirmed list to transfer.
     */
    public interface OnTransferViewListener {
        void onSelect(FileInfo file, boolean isChecked);

        void onBack();

        void onStartTransfer(List<FileInfo> transferList);
    }

}
