/*
 * Fetches app lists and app details from the app store service over HTTP POST and reports them
 * through IAppViewerCallback. A list request first loads the apps the server records for this user
 * and keeps those of the stored device id. Then it either fetches details for each installed app
 * to build the update or uninstall list, or loads a store category and marks which entries are
 * installed. A single lazily created instance keeps the update and uninstall lists, and each new
 * request of that type clears its list. Install and delete calls report to the server and only log
 * the reply.
 */
package com.iqiyi.vr.assistant.app;

import android.content.Context;

import com.iqiyi.vr.assistant.http.OkHttpHelper;
import com.iqiyi.vr.assistant.http.builder.PostBuilder;
import com.iqiyi.vr.assistant.http.callback.DetailCallback;
import com.iqiyi.vr.assistant.http.callback.ListAppCallback;
import com.iqiyi.vr.assistant.http.callback.LocalListAppCallback;
import com.iqiyi.vr.assistant.http.callback.TicketCallback;
import com.iqiyi.vr.assistant.model.AppInfo;
import com.iqiyi.vr.assistant.util.CommonUtils;
import com.iqiyi.vr.assistant.util.LogUtils;
import com.iqiyi.vr.assistant.util.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDataCenter implements IAppViewer {

    private final static String TAG = AppDataCenter.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static AppDataCenter instance;
    private Context context;

    /**
     * Sent as platform on the my-apps and category requests and as agent_type on detail requests.
     */
    private static final String PLATFORM = "61";

    private static final String APP_MY_URL = "http://appstore.example/apis/vr/app/my_apps.action";
    /**
     * device_status and app_status filter the my-apps request; both are fixed for every call.
     */
    private static final String DEVICE_STATUS = "1";
    private static final String APP_STATUS = "1";

    private static final String APP_RANK_URL = "http://appstore.example/apis/vr/app/all_rank.action";

    private static final String APP_TYPE_URL = "http://appstore.example/apis/vr/app/getAppFromAlbumsByAppType.action";

    private static final String APP_ALBUM_URL = "http://appstore.example/apis/vr/app/app_album.action";
    /**
     * Sent with every category request built in requestDataType, whatever the type.
     */
    private static final String ALBUM_ID = "2672";

    private static final String APP_DETAIL_URL = "http://appstore.example/apis/app/info.action";
    private static final String FIELDS = "basic,res";

    private static final String APP_INSTALL_URL = "http://appstore.example/apis/vr/app/install.action";
    private static final String APP_DELETE_URL = "http://appstore.example/apis/vr/app/delete.action";

    /**
     * Filled over the detail responses of one UPDATE or UNINSTALL request and passed to the
     * callback as the same list object each time.
     */
    private List<AppInfo> localUninstallList = new ArrayList<>();
    private List<AppInfo> localUpdateList = new ArrayList<>();

    private AppDataCenter(Context context) {
        this.context = context;
    }

    /**
     * The unlocked check skips the lock once the instance exists; the second check stops two
     * threads that both saw null from building two. Only the first caller's context is kept; later
     * arguments are ignored.
     */
    public static AppDataCenter getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDataCenter.class) {
                if (instance == null) {
                    instance = new AppDataCenter(context);
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void requestAppList(final RequestType type, final IAppViewerCallback callback) {
        request(type, callback);
    }

    @Override
    public void requestDetail(Long qipuId, int appState, String packageName, Integer version, IAppViewerCallback callback) {
        request(qipuId,appState, packageName, version, callback);
    }

    /**
     * First step for every list type: fetch the server's per-device app records for this user,
     * then choose the next step by type.
     */
    private void request(final RequestType type, final IAppViewerCallback callback) {
        HashMap<String, String> local_params = new HashMap<>();
        local_params.put("platform", PLATFORM);
        local_params.put("user_id", PrefUtils.getUid(context));
        local_params.put("device_status", DEVICE_STATUS);
        local_params.put("app_status", APP_STATUS);
        OkHttpHelper.post()
                .url(APP_MY_URL)
                .params(local_params)
                .build()
                .execute(new LocalListAppCallback() {
                    @Override
                    public void onResponse(String response) {
                        List<AppInfo> localList = new ArrayList<>();
                        try {
                            // A null response, or JSON that is not an array, still goes on with
                            // an empty local list.
                            if (response != null) {
                                JSONArray list = null;
                                try {
                                    list = new JSONArray(response);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (list != null) {
                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject deviceData = list.getJSONObject(i);
                                        if (deviceData != null && deviceData.has("deviceId")) {
                                            String deviceId = deviceData.getString("deviceId");
                                            // Only entries for the device id stored in preferences
                                            // add apps; records of the user's other devices are
                                            // skipped.
                                            if (deviceId.equals(PrefUtils.getDeviceId(context))) {
                                                if (deviceData.has("vrDeviceAppList")) {
                                                    JSONArray vrDeviceAppList = deviceData.getJSONArray("vrDeviceAppList");
                                                    if (vrDeviceAppList != null) {
                                                        for (int j = 0; j < vrDeviceAppList.length(); j++) {
                                                            AppInfo app = new AppInfo();
                                                            JSONObject appInfo = vrDeviceAppList.getJSONObject(j);
                                                            // Only the app id and version code are read, since
                                                            // these are the two values later compared against
                                                            // store data.
                                                            app.setQipu_id(appInfo.getLong("appId"));
                                                            app.setLatest_version(appInfo.getInt("appVerCode"));
                                                            localList.add(j, app);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // UPDATE and UNINSTALL are built from one detail call per installed
                            // app; every other type loads a store category.
                            switch (type) {
                                case UPDATE:
                                case UNINSTALL:
                                    requestLocalDataType(localList, type, callback);
                                    break;
                                default:
                                    requestDataType(localList, type, callback);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A malformed entry ends the request with no list.
                            callback.onRequestAppListFinish(type, null);
                        }
                    }
                });
    }

    private void requestLocalDataType(final List<AppInfo> localAppList, final RequestType type, final IAppViewerCallback callback) {

        // Only the list of the requested type is reset, so an update request leaves the uninstall
        // list as it was.
        if (type == RequestType.UPDATE) {
            localUpdateList.clear();
        } else {
            localUninstallList.clear();
        }

        // Fields shared by every detail request in the loop below; app_id is set per app.
        HashMap<String, String> params = new HashMap<>();
        params.put("agent_type", PLATFORM);
        params.put("fields", FIELDS);
        params.put("uid", PrefUtils.getUid(context));

        // One detail request per installed app; the callback fires on each response with the whole
        // list gathered so far, so it can run many times. With no installed apps it gets the empty
        // list at once.
        if (localAppList.isEmpty()) {
            callback.onRequestAppListFinish(type,
                    type == RequestType.UPDATE ? localUpdateList : localUninstallList);
        }
        for (final AppInfo localApp : localAppList) {
            params.put("app_id", String.valueOf(localApp.getQipu_id()));
            OkHttpHelper.post()
                    .url(APP_DETAIL_URL)
                    .params(params)
                    .build()
                    .execute(new DetailCallback() {
                        @Override
                        public void onResponse(AppInfo app) {
                            switch (type) {
                                case UPDATE:
                                    // Installed version 3 against server version 4 puts the app on
                                    // the update list with state 1; equal versions leave it off,
                                    // yet the callback still fires with the current list.
                                    if (localApp.getLatest_version() != app.getLatest_version()) {
                                        app.setApp_state(1);
                                        addAppList(localUpdateList, app);
                                    }
                                    callback.onRequestAppListFinish(type, localUpdateList);
                                    break;
                                case UNINSTALL:
                                    // Every installed app the server describes goes on the
                                    // uninstall list with state 3.
                                    app.setApp_state(3);
                                    addAppList(localUninstallList, app);
                                    callback.onRequestAppListFinish(type, localUninstallList);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Loads one store category: platform and album_id go with every type, and the type chooses the
     * endpoint and page size.
     */
    private void requestDataType(final List<AppInfo> localAppList, final RequestType type, final IAppViewerCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        String url = null;
        params.put("platform", PLATFORM);
        params.put("album_id", ALBUM_ID);

        // RECOMMEND reads the album endpoint; SOFTWARE and GAME use the type endpoint with
        // app_type 1 or 2; RANKLIST reads the rank endpoint with 10 items; the others ask for 30.
        switch (type) {
            case RECOMMEND:
                params.put("size", "30");
                url = APP_ALBUM_URL;
                break;
            case SOFTWARE:
                params.put("app_type", "1");
                params.put("size", "30");
                url = APP_TYPE_URL;
                break;
            case GAME:
                params.put("app_type", "2");
                params.put("size", "30");
                url = APP_TYPE_URL;
                break;
            case RANKLIST:
                params.put("size", "10");
                url = APP_RANK_URL;
                break;
        }

        OkHttpHelper.post()
                .url(url)
                .params(params)
                .build()
                .execute(new ListAppCallback() {
                    @Override
                    public void onResponse(List<AppInfo> response) {
                        // The installed list from the first step is passed on so the store results
                        // can be marked.
                        parseData(type, localAppList, response, callback);
                    }

                });
    }

    /**
     * Marks store apps that are also installed: state 2 if the versions match, otherwise state 1.
     * The callback always gets requestList, even when it is null or empty.
     */
    private void parseData(RequestType type, List<AppInfo> localAppList, List<AppInfo> requestList, IAppViewerCallback callback) {
        if (requestList != null && requestList.size() != 0) {
            if (localAppList != null && localAppList.size() != 0) {
                for (int i = 0; i < localAppList.size(); i++) {
                    for (int j = 0; j < requestList.size(); j++) {
                        // Each installed app is checked against each store app: installed id 7 at
                        // version 5 against store id 7 at version 5 sets state 2, against version
                        // 6 sets state 1. Store apps with no installed match keep the state the
                        // response gave them.
                        if (localAppList.get(i).getQipu_id() == requestList.get(j).getQipu_id()) {
                            if (localAppList.get(i).getLatest_version() == requestList.get(j).getLatest_version()) {
                                requestList.get(j).setApp_state(2);
                            } else {
                                requestList.get(j).setApp_state(1);
                            }
                        }
                    }
                }
                callback.onRequestAppListFinish(type, requestList);
            } else {
                callback.onRequestAppListFinish(type, requestList);
            }
        } else {
            callback.onRequestAppListFinish(type, requestList);
        }
    }

    /**
     * Fetches one app's details; the caller's appState is copied onto the returned app, and a
     * failed request reports null in place of an app.
     */
    private void request(Long qipuId,final int appState, String packageName, Integer version, final IAppViewerCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("agent_type", PLATFORM);
        params.put("app_id", String.valueOf(qipuId));
        params.put("app_package_name", packageName);
        params.put("app_ver", String.valueOf(version));
        params.put("fields", FIELDS);
        params.put("uid", PrefUtils.getUid(context));
        OkHttpHelper.post()
                .url(APP_DETAIL_URL)
                .params(params)
                .build()
                .execute(new DetailCallback() {
                    @Override
                    public void onResponse(AppInfo app) {
                        app.setApp_state(appState);
                        callback.onRequestDetailFinish(app);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        callback.onRequestDetailFinish(null);
                    }
                });

    }

    /**
     * Adds the app only when CommonUtils.checkAppExist does not find it in the list already, so a
     * repeated detail response need not add a second entry.
     */
    private void addAppList(List<AppInfo> app_list, AppInfo app) {
        if (!CommonUtils.checkAppExist(app, app_list)) {
            app_list.add(app);
        }
    }

    /**
     * Tells the server this device now has the app at its latest version code; the reply is only
     * logged.
     */
    public void installResponse(AppInfo app) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PrefUtils.getUid(context));
        params.put("app_id", String.valueOf(app.getQipu_id()));
        params.put("app_ver_code", String.valueOf(app.getLatest_version()));
        params.put("device_id", String.valueOf(PrefUtils.getDeviceId(context)));
        OkHttpHelper.post()
                .url(APP_INSTALL_URL)
                .params(params)
                .build()
                .execute(new TicketCallback() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.logD(TAG, "install ==" + response);
                    }
                });
    }

    /**
     * Like installResponse but for a removal, and without sending user_id.
     */
    public void deleteResponse(AppInfo app) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", String.valueOf(app.getQipu_id()));
        params.put("app_ver_code", String.valueOf(app.getLatest_version()));
        params.put("device_id", String.valueOf(PrefUtils.getDeviceId(context)));
        OkHttpHelper.post()
                .url(APP_DELETE_URL)
                .params(params)
                .build()
                .execute(new TicketCallback() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.logD(TAG, "delete ==" + response);
                    }
                });
    }

}
