/*
 * Keeps the app download tasks of a bound service. addTask puts an AppInfo into appList and a
 * started AppTask into taskList, so the two lists share indexes. removeTask cancels one index in
 * the task, the shared AppThreadPool and both lists, and removeAllTask cancels everything at once.
 * Each task reports through the single progressCallback field, which updates or drops the matching
 * entry and then passes the report to every registered screen callback. Clients reach the instance
 * through AppManagerBinder.getService, and the lists only exist once onCreate has run.
 */
package com.iqiyi.vr.assistant.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.iqiyi.vr.assistant.connect.AppThreadPool;
import com.iqiyi.vr.assistant.connect.task.AppTask;
import com.iqiyi.vr.assistant.listener.ProgressCallback;
import com.iqiyi.vr.assistant.model.AppInfo;
import com.iqiyi.vr.assistant.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppManagerService extends Service {

    private static final String TAG = AppManagerService.class.getSimpleName();

    /**
     * Apps with a live task, kept in the same order as taskList; getAppList returns this very
     * list, not a copy.
     */
    private List<AppInfo> appList;
    private List<AppTask> taskList;
    private List<ProgressCallback> callbackList;

    /**
     * 添加下载任务
     */
    public void addTask(AppInfo appInfo) {
        //查询任务集合
        if(! CommonUtils.checkAppExist(appInfo,appList)) {
            appList.add(appInfo);
            // Each task gets the pool, this service and the shared progressCallback, which is how
            // its reports come back to both lists.
            AppTask appTask = new AppTask(AppThreadPool.getInstance(),this, appInfo, progressCallback);
            appTask.start();
            if (!taskList.contains(appTask)) {
                taskList.add(appTask);
            }
        }
    }

    /**
     * 删除任务
     */
    public void removeTask(int index) {
        // Precondition: index must lie inside taskList, and the same index is then used on the
        // pool and on appList, so both lists must still be aligned.
        if (taskList == null || taskList.size() == 0) return;
        AppTask removeTask = taskList.get(index);
        removeTask.cancel();
        AppThreadPool.getInstance().cancel(index);
        taskList.remove(index);
        appList.remove(index);
    }

    /**
     * 删除全部任务
     */
    public void removeAllTask() {
        if (taskList == null || taskList.size() == 0) return;
        for (AppTask appTask : taskList) {
            appTask.cancel();
        }
        // Besides each task's own cancel, the pool is told to cancel as well, this time with no
        // index.
        AppThreadPool.getInstance().cancel();
        taskList.clear();
        appList.clear();
    }

    /**
     * 添加监听事件，所有APP通过该callback更新数据，UI
     */
    public void addCallback(ProgressCallback callback) {
        // Screens bind again on every resume; each is told once and removed once.
        if (!callbackList.contains(callback)) {
            callbackList.add(callback);
        }
    }

    public void removeCallback(ProgressCallback callback) {
        callbackList.remove(callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Tasks walk this list on pool threads while screens add and remove themselves.
        callbackList = new CopyOnWriteArrayList<>();
        appList = new ArrayList<>();
        taskList = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the pool is shut down here; the lists and callbacks are left as they are.
        AppThreadPool.getInstance().shutDown();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder hands back this same service instance.
        return new AppManagerBinder();
    }

    public final class AppManagerBinder extends Binder{
        public AppManagerService getService(){
            return AppManagerService.this;
        }
    }

    /**
     * Progress 0 to 100 is stored on the matching entry. 200 means finished, and below 0 failed:
     * both drop that entry from both lists at the same index. Any other value is only forwarded.
     */
    private ProgressCallback<AppInfo> progressCallback = new ProgressCallback<AppInfo>() {
        @Override
        public void onProgress(AppInfo data, int progress) {

            for(int i=0;i<appList.size();i++){
                if(appList.get(i).equals(data)){
                    if(progress >= 0 && progress <=100){
                        appList.get(i).setProgress(progress);
                    }else if(progress == 200 || progress < 0){
                        appList.remove(i);
                        taskList.remove(i);
                    }
                }
            }
            // Every registered screen gets every report, including values outside 0 to 100. It
            // runs on the reporting thread, so screens must switch threads themselves before
            // touching views.
            for (ProgressCallback callback : callbackList) {
                callback.onProgress(data,progress);
            }
        }
    };

    public List<AppInfo> getAppList() {
        return appList;
    }
}
