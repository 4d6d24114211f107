package com.iqiyi.vr.assistant.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.iqiyi.vr.assistant.connect.FileThreadPool;
import com.iqiyi.vr.assistant.connect.task.FileTask;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.listener.ProgressCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks file transfers. mTransferList and taskList are kept in step, so entry i in one pairs with
 * task i in the other.
 */
public class TransferService extends Service {

    private static final String TAG = TransferService.class.getSimpleName();

    private List<FileInfo> mTransferList;
    private List<FileTask> taskList;
    private ProgressCallback callback;

    public void setProgressCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    public List<FileInfo> getTransferList(){
        return mTransferList;
    }

    public void addTransferTasks(List<FileInfo> list){
        if(list==null ||list.size() ==0){
            return;
        }
        for(FileInfo fileInfo : list){
            // A file already being transferred gets no second task, so the lists stay in step.
            if(mTransferList.contains(fileInfo)){
                continue;
            }
            FileTask task = new FileTask(FileThreadPool.getInstance(),this,fileInfo,progressCallback);
            if(! taskList.contains(task)){
                taskList.add(task);
            }
            if(! mTransferList.contains(fileInfo)){
                mTransferList.add(fileInfo);
            }
            // Started once listed, so a file that is sent at once still finds its entry.
            task.start();
        }
    }

    public void removeTransferTasks(){
        if(taskList==null ||taskList.size() ==0){
            return;
        }
        for(FileTask task : taskList){
            task.cancel();
        }
        // Each task is cancelled first, then the pool, and only then are the lists cleared.
        FileThreadPool.getInstance().cancel();
        taskList.clear();
        mTransferList.clear();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new TransferBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTransferList = new ArrayList<>();
        taskList = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pool is shut down together with the service, so transfers do not outlive it.
        FileThreadPool.getInstance().shutDown();
    }

    public class TransferBinder extends Binder{
        public TransferService getService(){
            return TransferService.this;
        }
    }

    /**
     * Unlike the app side, 100 means finished here, and -1 failed. Files are matched by path, and a
     * finished or failed one leaves both lists at the same index. The callback set through
     * setProgressCallback is called with no null check, so it must be set before any task reports.
     */
    private ProgressCallback<FileInfo>  progressCallback = new ProgressCallback<FileInfo>() {
        @Override
        public void onProgress(FileInfo data, int progress) {
            for(int i=0;i<mTransferList.size();i++){
                FileInfo fi = mTransferList.get(i);
                if(fi.getFilePath().equals(data.getFilePath())){
                    if(progress == 100 || progress == -1){
                        mTransferList.remove(i);
                        taskList.remove(i);
                    }
                }
            }

            //通知外部设置的callback
            callback.onProgress(data,progress);
        }
    };
}
