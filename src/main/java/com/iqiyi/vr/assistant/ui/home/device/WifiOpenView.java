/*
 * Shows the devices found on the local network in a pull-to-refresh list and reports user actions
 * to a host listener. Each constructor inflates the layout and wires up the recycler view, the
 * adapter and the refresh header. refresh() replaces the shown rows with a de-duplicated copy of
 * the caller's list and toggles the empty-state panel. A pull shows an animated GIF for two
 * seconds, then stops the spinner and asks the listener for new data. Tapping a row hands the
 * matching DeviceInfo to onPair. The listener must be set before any pull or tap, because both
 * callbacks call it directly.
 */
package com.iqiyi.vr.assistant.ui.home.device;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.DeviceAdapter;
import com.iqiyi.vr.assistant.custom.SuperSwipeRefreshLayout;
import com.iqiyi.vr.assistant.listener.OnItemClickListener;
import com.iqiyi.vr.assistant.model.DeviceInfo;
import com.iqiyi.vr.assistant.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiOpenView extends RelativeLayout{

    private static final String TAG = WifiOpenView.class.getSimpleName();
     //刷新的url
    private static final String REFRESH_GIF_URL = "asset://com.iqiyi.vr.assistant/device_loading.gif";
    //下拉刷新的页面的刷新时长
    private static final long REFRESH_TIME = 2000;
    //显示本地设备列表
    private RecyclerView rv_device_list;
    //无列表显示的部分
    private RelativeLayout rl_no_list;
    //下拉刷新控件
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    //刷新动画
    private SimpleDraweeView iv_anim;
    /**
     * The view's own copy of the rows. The click listener indexes it by adapter position, so it
     * must stay in step with what the adapter shows, and refresh hands it to the adapter after
     * each rebuild.
     */
    private List<DeviceInfo> deviceList = new ArrayList<>();
    private DeviceAdapter adapter;
    private OnWifiOpenViewListener listener;
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            //设备点击
            DeviceInfo deviceInfo = deviceList.get(position);
            listener.onPair(deviceInfo);
        }
    };
    public WifiOpenView(Context context) {
        super(context);
        initView(context);
    }

    public WifiOpenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WifiOpenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The order matters: inflate must run first so findViewById finds the children, and the header
     * is built only after swipeRefreshLayout is assigned. That step also assigns iv_anim, which
     * the pull callback uses.
     */
    private void initView(Context context){
        inflate(context, R.layout.view_wifi_open, this);
        rv_device_list = (RecyclerView)findViewById(R.id.rv_device_list);
        rv_device_list.setLayoutManager(new LinearLayoutManager(context));
        rl_no_list = (RelativeLayout)findViewById(R.id.rl_no_list);
        adapter = new DeviceAdapter(context);
        rv_device_list.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.sr_device_list);
        // createHeaderView reads swipeRefreshLayout's context, so this call must come after the
        // assignment above.
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                //显示动画，延时后结束刷新并隐藏
                iv_anim.setVisibility(VISIBLE);
                // The Handler binds to the thread running the pull callback. Every pull posts its
                // own runnable, which fires after REFRESH_TIME, that is 2000 ms.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner stops and the animation hides before the listener is asked
                        // for data, so the pull UI is already reset when new devices arrive.
                        swipeRefreshLayout.setRefreshing(false);
                        iv_anim.setVisibility(INVISIBLE);
                        listener.onRefresh();
                    }
                }, REFRESH_TIME);
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });
    }

    /**
     * The header is inflated with no parent, so the layout parameters from its root are not
     * applied here. The animation starts invisible and appears only while a refresh runs.
     */
    private View createHeaderView(){
        View view = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.view_refresh , null);
        iv_anim = (SimpleDraweeView)view.findViewById(R.id.iv_anim);
        iv_anim.setVisibility(INVISIBLE);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse(REFRESH_GIF_URL))
                .build();
        iv_anim.setController(controller);
        return view;
    }

    /**
     * The empty panel is chosen from the caller's list, and then its entries are copied while
     * skipping any that checkDeviceInfoExist finds already present. For example, with [A, B, A2],
     * where A2 matches A, the list becomes [A, B] and the panel hides. A null list leaves the list
     * empty and shows the panel.
     */
    public void refresh(List<DeviceInfo> deviceList){
        this.deviceList.clear();
        if((deviceList == null || deviceList.size() == 0)){
            updateUI(false);
        }else {
            updateUI(true);
        }
        if (deviceList != null) {
            for(DeviceInfo device : deviceList){
                if(!CommonUtils.checkDeviceInfoExist(device, this.deviceList)) {
                    this.deviceList.add(device);
                }
            }
        }
        // This is the adapter's own overload that takes the list, not the no-argument RecyclerView
        // method.
        adapter.notifyDataSetChanged(this.deviceList);
    }

    /**
     * Only the no-devices panel is toggled. The recycler view's own visibility is never changed
     * here.
     */
    public void updateUI(boolean hasDevices){
        if (hasDevices){
            rl_no_list.setVisibility(GONE);
        }else {
            rl_no_list.setVisibility(VISIBLE);
        }
    }



    public void setOnWifiOpenViewListener(OnWifiOpenViewListener listener){
        this.listener = listener;
    }
    /**
     * onRefresh fires once the delayed pull finishes, and onPair fires when a row is tapped.
     */
    public interface OnWifiOpenViewListener{
        void onRefresh();
        void onPair(DeviceInfo deviceInfo);
    }
}
