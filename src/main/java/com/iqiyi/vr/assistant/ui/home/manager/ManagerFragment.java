/*
 * The account tab fills avatar, nickname, phone and VIP badge from stored preferences and sends
 * taps to other screens or to a logout dialog. Views are looked up in onActivityCreated, after
 * onCreateView has inflated manageView, so findViewById and init depend on that order.
 * updateVipLevel posts the stored auth cookie to a passport endpoint. A reply that vipIndex
 * accepts is saved, shown as a badge and sent as JSON to the device address kept in preferences.
 * Logout sends a similar message to that address and then closes the host activity after a short
 * delay.
 */
package com.iqiyi.vr.assistant.ui.home.manager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.connect.OrderSender;
import com.iqiyi.vr.assistant.custom.dialog.LogoutDialog;
import com.iqiyi.vr.assistant.http.OkHttpHelper;
import com.iqiyi.vr.assistant.http.callback.VipCallback;
import com.iqiyi.vr.assistant.image.CustomImageView;
import com.iqiyi.vr.assistant.listener.SenderListener;
import com.iqiyi.vr.assistant.ui.appmanager.AppManagerActivity;
import com.iqiyi.vr.assistant.ui.feedback.FeedbackActivity;
import com.iqiyi.vr.assistant.ui.filetransfer.FileTransferActivity;
import com.iqiyi.vr.assistant.ui.vip.VipWayActivity;
import com.iqiyi.vr.assistant.util.CommonUtils;
import com.iqiyi.vr.assistant.util.LogUtils;
import com.iqiyi.vr.assistant.util.LoginUtils;
import com.iqiyi.vr.assistant.util.PrefUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = ManagerFragment.class.getSimpleName();
    private View manageView;
    private ImageView iv_host_edit;
    private TextView tv_host_id;
    private TextView tv_host_tele;
    private RelativeLayout rl_app_manager;
    private RelativeLayout rl_file_transfer;
    private RelativeLayout rl_vip_way;
    private RelativeLayout rl_problem_feedback;
    private RelativeLayout rl_exit;
    private CustomImageView iv_head_portrait;
    private ImageView iv_vip_logo;
    /**
     * Badges for levels 1 to 7, stored at index level minus 1. vipIndex keeps every lookup inside
     * these seven entries.
     */
    private int[] vip_ids = new int[]{R.mipmap.vip_one,
            R.mipmap.vip_two,
            R.mipmap.vip_three,
            R.mipmap.vip_four,
            R.mipmap.vip_five,
            R.mipmap.vip_six,
            R.mipmap.vip_seven};
    /**
     * Delay in milliseconds, here 500, before the host activity is finished after logout.
     */
    private static final long FINISH_HOME_TIME = 500;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        // The base Fragment returns null here, so its result is ignored and the inflated layout is
        // returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        manageView = inflater.inflate(R.layout.fragment_manage,container,false);
        return manageView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViewById must run first because init uses every field it assigns.
        findViewById();
        init();
    }
    private void findViewById() {
        iv_head_portrait = (CustomImageView)manageView.findViewById(R.id.iv_head_portrait);
        iv_vip_logo = (ImageView)manageView.findViewById(R.id.iv_vip_logo);
        iv_host_edit = (ImageView)manageView.findViewById(R.id.iv_host_edit);
        tv_host_id = (TextView)manageView.findViewById(R.id.tv_host_id);
        tv_host_tele = (TextView)manageView.findViewById(R.id.tv_host_tele);
        rl_app_manager = (RelativeLayout)manageView.findViewById(R.id.rl_app_manager);
        rl_file_transfer = (RelativeLayout)manageView.findViewById(R.id.rl_file_transfer);
        rl_vip_way = (RelativeLayout)manageView.findViewById(R.id.rl_vip_way);
        rl_problem_feedback = (RelativeLayout)manageView.findViewById(R.id.rl_problem_feedback);
        rl_exit = (RelativeLayout)manageView.findViewById(R.id.rl_exit);
    }
    private void init() {
        iv_host_edit.setOnClickListener(this);
        rl_app_manager.setOnClickListener(this);
        rl_file_transfer.setOnClickListener(this);
        rl_vip_way.setOnClickListener(this);
        rl_problem_feedback.setOnClickListener(this);
        rl_exit.setOnClickListener(this);
        // The circular hierarchy is set before the image URI, so the avatar is drawn as a circle
        // from the first load.
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setRoundingParams(RoundingParams.asCircle())
                .build();
        iv_head_portrait.setHierarchy(hierarchy);
        iv_head_portrait.setImageURI(Uri.parse(PrefUtils.getIcon(getActivity())));
        // An empty or missing stored level skips the badge, and so does one that vipIndex rejects,
        // which leaves whatever image the layout sets.
        if (!TextUtils.isEmpty(PrefUtils.getLevel(getActivity()))) {
            int index = vipIndex(PrefUtils.getLevel(getActivity()));
            if (index >= 0) {
                iv_vip_logo.setImageResource(vip_ids[index]);
            }
        }
        tv_host_id.setText(PrefUtils.getNickName(getActivity()));
        tv_host_tele.setText(CommonUtils.formatPhoneNumber(PrefUtils.getPhone(getActivity())));
    }

    public void updateVipLevel() {
        HashMap<String, String> params = new HashMap<>();
        params.put("authcookie", PrefUtils.getAuthCookie(getActivity()));
        params.put("agenttype", String.valueOf(176));
        params.put("fields", "qiyi_vip");
        OkHttpHelper.post()
                .params(params)
                .url("https://passport.example/apis/user/info.action")
                .build()
                .execute(new VipCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "level ==" + response);
                        if (!TextUtils.isEmpty(response)) {
                            // The reply body is treated as the level number. For "3", index 2 is
                            // used, so "3" is saved, vip_three is shown and the level is sent to
                            // the device. For "0", "8" or any non-numeric text, the result is -1
                            // and nothing is saved or shown.
                            int index = vipIndex(response);
                            if (index >= 0) {
                                PrefUtils.saveLevel(getActivity(), response);
                                iv_vip_logo.setImageResource(vip_ids[index]);
                                noticeServiceUserInfo(response);
                            }
                        }
                    }
                });
    }

    /**
     * Converts a 1-based level to an array index, or returns -1. For example, "7" gives 6, while
     * "8" gives 7, which is at least vip_ids.length, so the result is -1. A null or non-numeric
     * string makes parseInt throw NumberFormatException, which is also mapped to -1.
     */
    private int vipIndex(String level) {
        try {
            int index = Integer.parseInt(level) - 1;
            return index >= 0 && index < vip_ids.length ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
    @Override
    public void onClick(View v) {
        // Each screen is started through the host activity's startActivityForResult with request
        // codes 13 to 16, so results go to the activity's onActivityResult, not this fragment's.
        switch (v.getId()){
            case R.id.rl_app_manager:
                Intent appmanager = new Intent(getActivity(), AppManagerActivity.class);
                getActivity().startActivityForResult(appmanager, 13);
                break;
            case R.id.rl_file_transfer:
                Intent file = new Intent(getActivity(), FileTransferActivity.class);
                getActivity().startActivityForResult(file, 14);
                break;
            case R.id.rl_vip_way:
                Intent vip = new Intent(getActivity(), VipWayActivity.class);
                getActivity().startActivityForResult(vip, 15);
                break;
            case R.id.rl_problem_feedback:
                Intent feedback = new Intent(getActivity(), FeedbackActivity.class);
                getActivity().startActivityForResult(feedback, 16);
                break;
            case R.id.rl_exit:
                // The dialog reports the user's choice through logoutDialogListener.
                LogoutDialog dialog = new LogoutDialog(getActivity(), logoutDialogListener);
                dialog.show();
                break;
        }
    }

    private LogoutDialog.OnLogoutDialogListener logoutDialogListener = new LogoutDialog.OnLogoutDialogListener() {
        @Override
        public void onExit() {
            // Only finishing the activity is delayed. doLogout and the logout notice below run at
            // once in this call, so both start before the activity closes.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            }, FINISH_HOME_TIME);
            LoginUtils.getInstance(getActivity()).doLogout();
            noticeServiceLogout();
        }
    };

    private void noticeServiceLogout() {
        JSONObject logout = null;
        try {
            logout = new JSONObject();
            // The payload sent to the device is {"sign":"logout"}.
            logout.put("sign", "logout");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message goes to the device IP stored in preferences. Only onSuccess is overridden
        // here, and it only logs.
        new OrderSender(getActivity(), PrefUtils.getDeviceIp(getActivity()), logout.toString(), new SenderListener() {

            @Override
            public void onSuccess() {
                LogUtils.logD(TAG, "notice logout success");
            }
        }).start();
    }

    /**
     * Builds a payload such as {"sign":"userinfo","level":"3"} and sends it the same way as the
     * logout notice. It is called only after vipIndex has accepted the level.
     */
    private void noticeServiceUserInfo(String level) {
        JSONObject userinfo = null;
        try {
            userinfo = new JSONObject();
            userinfo.put("sign", "userinfo");
            userinfo.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OrderSender(getActivity(), PrefUtils.getDeviceIp(getActivity()), userinfo.toString(), new SenderListener() {

        @Override
        public void onSuccess() {
            LogUtils.logD(TAG, "notice userinfo success");
        }
    }).start();
}
}
