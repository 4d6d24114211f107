/*
 * Receives data-layer results and forwards them to whichever screen was attached with setPresenter
 * or setDetailPresenter; with none attached, the results are dropped. Null or empty lists and null
 * details never reach a screen, so a presenter keeps its previous list.
 */
package com.iqiyi.vr.assistant.app;

import com.iqiyi.vr.assistant.model.AppInfo;
import com.iqiyi.vr.assistant.ui.detail.DetailPageActivity;
import com.iqiyi.vr.assistant.util.LogUtils;

import java.util.List;

public class AppViewResponse implements IAppViewer.IAppViewerCallback {
    private static final String TAG = AppViewResponse.class.getSimpleName();
    private AppPresenter appPresenter;
    private DetailPageActivity detailPresenter;

    public void setPresenter(AppPresenter presenter) {
        appPresenter = presenter;
    }

    public void setDetailPresenter(DetailPageActivity detailPresenter) {
        this.detailPresenter = detailPresenter;
    }

    @Override
    public void onRequestAppListFinish(RequestType requestType, List<AppInfo> result) {
        // An empty result is only logged, so updateUI is not called and the counts stay as they
        // were.
        if(result == null || result.isEmpty()) {
            LogUtils.logD(TAG, "app list is null");
            return;
        }

        if(appPresenter != null) {
            LogUtils.logD(TAG, "app list is not null =" + result.size());
            appPresenter.updateUI(requestType, result);
        }
    }

    @Override
    public void onRequestDetailFinish(AppInfo info) {
        if(info == null) {
            return;
        }
        if (detailPresenter != null) {
            detailPresenter.updateUI(info);
        }
    }
}
