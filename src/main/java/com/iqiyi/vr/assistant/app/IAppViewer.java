/*
 * Contract for fetching app lists by RequestType and single-app details; results arrive later
 * through the nested callback rather than as return values.
 */
package com.iqiyi.vr.assistant.app;

import com.iqiyi.vr.assistant.model.AppInfo;

import java.util.List;

public interface IAppViewer {
    void requestAppList(RequestType requestType, IAppViewerCallback callback);
    void requestDetail(Long qipu_id, int state, String packageName, Integer latestVersion, IAppViewerCallback callback);
    interface IAppViewerCallback {
        void onRequestAppListFinish(RequestType requestType, List<AppInfo> result);
        void onRequestDetailFinish(AppInfo result);
    }
}
