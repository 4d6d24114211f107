/*
 * A pre-transfer screen with four tabbed file pages (pictures, videos, apps, folders) in a
 * ViewPager, a sliding tab underline, a per-page select-all toggle, a paired/unpaired layout
 * switch and a transfer button that asks for confirmation in a dialog. initView builds the views
 * and the four fragments, but the pager only gets its adapter when setManager is called with a
 * FragmentManager. currentPage, which only the page-change listener changes, decides which
 * fragment the select-all and emptiness checks reach. The select-all flag for each page is kept in
 * allSelectedStateMap, keyed by page index. Button actions are passed to the
 * OnTransferPreViewListener.
 */
package com.iqiyi.vr.assistant.ui.filetransfer;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.FragmentAdapter;
import com.iqiyi.vr.assistant.custom.dialog.CommitDialog;
import com.iqiyi.vr.assistant.file.model.FileCategory;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.listener.event.TabButtonOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferPreView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG             = TransferPreView.class.getSimpleName();
    // 页面对应角标（图片、视频、应用、文件夹）
    private static final int    PAGE_PICTURE_INDEX = 0;
    /**
     * These indexes match the order of fragmentList and of the tabs, and each tab is a quarter of
     * the screen width wide.
     */
    private static final int    PAGE_VIDEO_INDEX   = 1;
    private static final int    PAGE_APK_INDEX     = 2;
    private static final int    PAGE_FOLDER_INDEX  = 3;

    private Context              context;
    private ImageView            btn_back;
    private TextView             tv_all;
    private RelativeLayout       rl_no_pair;
    private RelativeLayout       rl_pair;
    private TextView             btn_pair;
    private TextView             tv_picture;
    private TextView             tv_video;
    private TextView             tv_apk;
    private TextView             tv_folder;
    private RelativeLayout       tab_line;
    private ViewPager            vp_type;
    private TextView             tv_transfer;
    private TextView             tv_num;
    private ImageView            iv_transfer_list;

    // fragment
    private FileListFragment     picture;
    private FileListFragment     video;
    private FileListFragment     apk;
    private FolderFragment       folder;

    private List<Fragment>                  fragmentList      = new ArrayList<>();
    private FragmentAdapter                 fragmentAdapter;
    /**
     * Starts at 0 to match setCurrentItem(0) in setManager; only onPageSelected changes it
     * afterwards.
     */
    private int                             currentPage       = 0;
    /**
     * Screen width in pixels, read once in getTabLineWidth; the underline width and all its
     * offsets are quarters of it.
     */
    private int                             screenWidth;
    /**
     * initView puts a false value for each of the four page keys, so the get calls in
     * isAllSelected and onClick always find a Boolean to unbox.
     */
    private Map<Integer, Boolean>           allSelectedStateMap = new HashMap<>();
    private OnTransferPreViewListener       listener;
    /**
     * Confirming the dialog only notifies the host; this view does not gather the selected files
     * itself.
     */
    private CommitDialog.OnCommitDialogListener commitDialogListener = new CommitDialog.OnCommitDialogListener() {
        @Override
        public void onConfirm() {
            listener.onTransfer();
        }
    };

    public TransferPreView(Context context) {
        super(context);
        initView(context);
    }

    public TransferPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TransferPreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.view_transfer_pre, this);
        btn_back = (ImageView) findViewById(R.id.btn_back); // 返回
        tv_all = (TextView) findViewById(R.id.tv_all); // 全选
        rl_no_pair = (RelativeLayout) findViewById(R.id.rl_no_pair); // 未配对
        rl_pair = (RelativeLayout) findViewById(R.id.rl_pair); // 已配对
        btn_pair = (TextView) findViewById(R.id.btn_pair); // 去配对
        tv_picture = (TextView) findViewById(R.id.tv_picture); // 图片
        tv_video = (TextView) findViewById(R.id.tv_video); // 视频
        tv_apk = (TextView) findViewById(R.id.tv_apk); // 应用
        tv_folder = (TextView) findViewById(R.id.tv_folder); // 文件夹
        vp_type = (ViewPager) findViewById(R.id.vp_type); // 视图滑动控件
        // With four pages, a limit of 3 keeps every other page alive from any position, so no
        // fragment is destroyed as the user swipes.
        vp_type.setOffscreenPageLimit(3);
        tab_line = (RelativeLayout) findViewById(R.id.tab_line); // tab线
        tv_transfer = (TextView) findViewById(R.id.tv_transfer); // 传输按钮
        tv_num = (TextView) findViewById(R.id.tv_num); // 传输数目
        iv_transfer_list = (ImageView) findViewById(R.id.iv_transfer_list); // 传输列表

        // 返回
        btn_back.setOnClickListener(this);
        // 全选
        tv_all.setOnClickListener(this);
        // 去配对
        btn_pair.setOnClickListener(this);
        // 传输按钮
        tv_transfer.setOnClickListener(this);
        // 传输列表
        iv_transfer_list.setOnClickListener(this);
        // tab按钮监听
        tv_picture.setOnClickListener(new TabButtonOnClickListener(vp_type, PAGE_PICTURE_INDEX));
        tv_video.setOnClickListener(new TabButtonOnClickListener(vp_type, PAGE_VIDEO_INDEX));
        tv_apk.setOnClickListener(new TabButtonOnClickListener(vp_type, PAGE_APK_INDEX));
        tv_folder.setOnClickListener(new TabButtonOnClickListener(vp_type, PAGE_FOLDER_INDEX));

        // Fresh fragments, which setManager may replace with ones the FragmentManager restored.
        picture = FileListFragment.newInstance(FileCategory.Picture);
        video = FileListFragment.newInstance(FileCategory.Video);
        apk = FileListFragment.newInstance(FileCategory.APK);
        folder = new FolderFragment();

        fragmentList.add(picture);
        fragmentList.add(video);
        fragmentList.add(apk);
        fragmentList.add(folder);

        allSelectedStateMap.put(PAGE_PICTURE_INDEX, false);
        allSelectedStateMap.put(PAGE_VIDEO_INDEX, false);
        allSelectedStateMap.put(PAGE_APK_INDEX, false);
        allSelectedStateMap.put(PAGE_FOLDER_INDEX, false);

        getTabLineWidth();
    }

    public void setManager(FragmentManager manager) {
        // On a screen the system recreates, the pager takes back the fragments it restored under
        // its tags, so those are the pages the tabs and switches must reach.
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment restored = manager.findFragmentByTag("android:switcher:" + R.id.vp_type + ":" + i);
            if (restored != null) {
                fragmentList.set(i, restored);
            }
        }
        // The fields are read back from the list so that select and selectAll reach the fragments
        // actually shown; the casts rely on the index order above.
        picture = (FileListFragment) fragmentList.get(PAGE_PICTURE_INDEX);
        video = (FileListFragment) fragmentList.get(PAGE_VIDEO_INDEX);
        apk = (FileListFragment) fragmentList.get(PAGE_APK_INDEX);
        folder = (FolderFragment) fragmentList.get(PAGE_FOLDER_INDEX);
        fragmentAdapter = new FragmentAdapter(manager, fragmentList);
        vp_type.setAdapter(fragmentAdapter);
        vp_type.setCurrentItem(0);
        // Each call adds another listener, so setManager is meant to run once per view.
        vp_type.addOnPageChangeListener(new ViewPagerOnChangeListener());
    }

    /**
     * 根据是否已经连接配对刷新UI
     */
    public void updatePreUI(boolean isPaired) {
        // The select-all label is hidden while unpaired, so the toggle cannot be used then.
        if (isPaired) {
            rl_pair.setVisibility(View.VISIBLE);
            rl_no_pair.setVisibility(View.GONE);
            tv_all.setVisibility(View.VISIBLE);
        } else {
            rl_pair.setVisibility(View.GONE);
            rl_no_pair.setVisibility(View.VISIBLE);
            tv_all.setVisibility(View.GONE);
        }
    }

    private void resetTextColor() {
        // All four tabs get the same unselected colour before onPageSelected highlights one.
        tv_picture.setTextColor(0xff333333);
        tv_video.setTextColor(0xff333333);
        tv_apk.setTextColor(0xff333333);
        tv_folder.setTextColor(0xff333333);
    }

    /**
     * 获取tab_line的宽度
     */
    private void getTabLineWidth() {
        // The context is cast to FileTransferActivity, so this view can only be created with that
        // activity as its context.
        DisplayMetrics dm = new DisplayMetrics();
        ((FileTransferActivity) context).getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        screenWidth = dm.widthPixels;
        LayoutParams params = (LayoutParams) tab_line.getLayoutParams();
        // Integer division: a 1080 px screen gives 270 px, and 1081 px also gives 270.
        params.width = screenWidth / 4;
        tab_line.setLayoutParams(params);
    }

    public void setSelectNum(int selectNum) {
        // Zero or a negative count clears the badge instead of showing 0.
        if (selectNum > 0) {
            tv_num.setText(String.valueOf(selectNum));
        } else {
            tv_num.setText("");
        }
    }

    /**
     * The same file and state go to all four fragments, whatever currentPage is.
     */
    public void select(FileInfo mFile, boolean check) {
        picture.select(mFile, check);
        video.select(mFile, check);
        apk.select(mFile, check);
        folder.select(mFile, check);
    }

    /**
     * Updates only the stored flag and the label for the current page; unlike selectAll, it leaves
     * the fragment's items unchanged.
     */
    public void resetSelectAll(boolean isSelectAll) {
        allSelectedStateMap.put(currentPage, isSelectAll);
        setTextViewAllState(isSelectAll);
    }

    /**
     * Records the flag and relabels, then applies it only to the fragment of the current page.
     */
    public void selectAll(boolean isSelectAll) {
        allSelectedStateMap.put(currentPage, isSelectAll);
        setTextViewAllState(isSelectAll);
        switch (currentPage) {
            case PAGE_PICTURE_INDEX:
                picture.selectAll(isSelectAll);
                break;

            case PAGE_VIDEO_INDEX:
                video.selectAll(isSelectAll);
                break;

            case PAGE_APK_INDEX:
                apk.selectAll(isSelectAll);
                break;

            case PAGE_FOLDER_INDEX:
                folder.selectAll(isSelectAll);
                break;

        }
    }

    private boolean isAllSelected(int currentPage) {
        return allSelectedStateMap.get(currentPage);
    }

    /**
     * An index outside 0..3 matches no case and reports false.
     */
    private boolean isEmptyList(int currentPage) {
        boolean isEmptyList = false;
        switch (currentPage) {
            case PAGE_PICTURE_INDEX:
                isEmptyList = picture.isEmptyList();
                break;

            case PAGE_VIDEO_INDEX:
                isEmptyList = video.isEmptyList();
                break;

            case PAGE_APK_INDEX:
                isEmptyList = apk.isEmptyList();
                break;

            case PAGE_FOLDER_INDEX:
                isEmptyList = folder.isEmptyList();
                break;

        }
        return isEmptyList;
    }

    private void setTextViewAllState(boolean isAllSelected) {
        if (isAllSelected) {
            tv_all.setText(getResources().getString(R.string.file_cancel_all_select));
            tv_all.setTextColor(0xff00caa7);
        } else {
            tv_all.setText(getResources().getString(R.string.file_all_select));
            tv_all.setTextColor(0xffffffff);
        }
    }

    public void setOnTransferPreViewListener(OnTransferPreViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // 返回
                listener.onBack();
                break;

            case R.id.btn_pair:
                // 去配对
                listener.onPair();
                break;

            case R.id.tv_all:
                // 全选
                if (!isEmptyList(currentPage)) {
                    if (allSelectedStateMap.get(currentPage)) {
                        allSelectedStateMap.put(currentPage, false);
                    } else {
                        allSelectedStateMap.put(currentPage, true);
                    }
                    selectAll(allSelectedStateMap.get(currentPage));
                }
                break;

            case R.id.tv_transfer:
                // 传输
                initTransferDialog();
                break;

            case R.id.iv_transfer_list:
                // 传输列表
                listener.onSelectList();
                break;
            default:
                break;
        }
    }

    private void initTransferDialog() {
        // The dialog reaches the host only through commitDialogListener, on confirm.
        CommitDialog dialog = new CommitDialog(context,commitDialogListener);
        dialog.setTitleText(getResources().getString(R.string.transfer_dialog_title));
        dialog.setPromptText(getResources().getString(R.string.transfer_dialog_prompt));
        dialog.show();
    }

    class ViewPagerOnChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The underline follows the drag. With screenWidth 1080 (a quarter is 270), dragging
            // right from page 1 at offset 0.5 gives 270*0.5 + 1*270 = 405. Dragging left, the
            // pager reports the page to the left, and the offset falls from 1 to 0. From page 2 at
            // offset 0.25 that gives -(0.75)*270 + 540 = 337.5, cast to 337. Any other pairing
            // leaves leftMargin unchanged, but the params are still set again.
            LayoutParams params = (LayoutParams) tab_line.getLayoutParams();
            if (currentPage == PAGE_PICTURE_INDEX && position == PAGE_PICTURE_INDEX) {
                params.leftMargin =
                        (int) ((screenWidth * positionOffset * 1.0 / 4) + (currentPage * (screenWidth / 4)));
            } else if (currentPage == PAGE_VIDEO_INDEX && position == PAGE_VIDEO_INDEX) {
                params.leftMargin =
                        (int) ((screenWidth * positionOffset * 1.0 / 4) + (currentPage * (screenWidth / 4)));
            } else if (currentPage == PAGE_APK_INDEX && position == PAGE_APK_INDEX) {
                params.leftMargin =
                        (int) ((screenWidth * positionOffset * 1.0 / 4) + (currentPage * (screenWidth / 4)));
            } else if (currentPage == PAGE_FOLDER_INDEX && position == PAGE_FOLDER_INDEX) {
                params.leftMargin =
                        (int) ((screenWidth * positionOffset * 1.0 / 4) + (currentPage * (screenWidth / 4)));
            } else if (currentPage == PAGE_VIDEO_INDEX && position == PAGE_PICTURE_INDEX) {
                params.leftMargin =
                        (int) (-(1 - positionOffset) * (1.0 * screenWidth / 4) + (currentPage * (screenWidth / 4)));
            } else if (currentPage == PAGE_APK_INDEX && position == PAGE_VIDEO_INDEX) {
                params.leftMargin =
                        (int) (-(1 - positionOffset) * (1.0 * screenWidth / 4) + (currentPage * (screenWidth / 4)));
            } else if (currentPage == PAGE_FOLDER_INDEX && position == PAGE_APK_INDEX) {
                params.leftMargin =
                        (int) (-(1 - positionOffset) * (1.0 * screenWidth / 4) + (currentPage * (screenWidth / 4)));
            }
            tab_line.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
            // Colours are reset and one tab is highlighted before currentPage moves, so the label
            // read below uses the new page's stored flag.
            resetTextColor();
            switch (position) {
                case PAGE_PICTURE_INDEX:
                    tv_picture.setTextColor(0xff00caa7);
                    break;

                case PAGE_VIDEO_INDEX:
                    tv_video.setTextColor(0xff00caa7);
                    break;

                case PAGE_APK_INDEX:
                    tv_apk.setTextColor(0xff00caa7);
                    break;

                case PAGE_FOLDER_INDEX:
                    tv_folder.setTextColor(0xff00caa7);
                    break;

            }
            currentPage = position;

            if (isAllSelected(currentPage)) {
                setTextViewAllState(true);
            } else {
                setTextViewAllState(false);
            }
        }

    }

    /**
     * Callbacks for the back, pair, transfer-list and confirmed-transfer actions.
     */
    public interface OnTransferPreViewListener {
        void onBack();

        void onPair();

        void onSelectList();

        void onTransfer();
    }
}
