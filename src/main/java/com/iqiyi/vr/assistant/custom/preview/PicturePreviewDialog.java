package com.iqiyi.vr.assistant.custom.preview;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.listener.OnCheckListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of local pictures with a check box for the shown one; checking reports the picture's
 * position in the list to the OnCheckListener.
 */
public class PicturePreviewDialog extends CapturePreviewDialog implements CompoundButton.OnCheckedChangeListener {
    private List<FileInfo> fileList;
    private OnCheckListener checkListener;
    private CompoundButton cb_select;

    public PicturePreviewDialog(Context context, List<FileInfo> fileList, int position, OnCheckListener checkListener) {
        super(context, toUris(fileList), position);
        this.fileList = fileList;
        this.checkListener = checkListener;
        cb_select = (CompoundButton) findViewById(R.id.cb_select);
        cb_select.setVisibility(View.VISIBLE);
        showCheck(position);
    }

    private static List<String> toUris(List<FileInfo> fileList) {
        List<String> uris = new ArrayList<>();
        for (FileInfo info : fileList) {
            uris.add("file://" + info.getFilePath());
        }
        return uris;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        showCheck(position);
    }

    private void showCheck(int position) {
        // Showing another picture's state is not a check by the user.
        cb_select.setOnCheckedChangeListener(null);
        cb_select.setChecked(fileList.get(position).isSelected());
        cb_select.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The current item matches the shown picture because showCheck reruns on every page
        // change.
        checkListener.onCheck(buttonView, vp_preview.getCurrentItem(), isChecked);
    }
}
