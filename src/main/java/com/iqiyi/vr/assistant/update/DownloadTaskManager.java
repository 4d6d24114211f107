/*
 * Singleton scheduler that keeps at most one DownloadThread running. enqueueDownload stores a
 * record under its package name, ignoring duplicates, and starts a thread if the slot is free;
 * dequeueDownload removes the finished entry from both maps and starts the next one. Because the
 * waiting map is a LinkedHashMap, queued downloads start in insertion order. The three mutating
 * methods are synchronized on the instance, while getmDownloadsQueue returns the live map without
 * locking.
 */
package com.iqiyi.vr.assistant.update;

import com.iqiyi.vr.assistant.update.db.DownloadInfo;
import com.iqiyi.vr.assistant.update.net.DownloadThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DownloadTaskManager {

    private static final int MAX_DOWNLOAD_ALLOWED = 1;
    private static DownloadTaskManager Instance = new DownloadTaskManager();
    private final LinkedHashMap<String, DownloadInfo> mDownloadsQueue; //code and DownloadInfo
    private final HashMap<String, DownloadInfo> mDownloadsInProgress ; //code and DownloadInfo

    /**
     * Static, and it holds the id of the most recently started download thread, which is
     * overwritten with each start.
     */
    private static long currentThreadId = 0;
    public static DownloadTaskManager getInstance(){
        return Instance;
    }

    private DownloadTaskManager(){
        mDownloadsQueue = new LinkedHashMap<>();
        mDownloadsInProgress = new HashMap<>();
    }

    public LinkedHashMap<String, DownloadInfo> getmDownloadsQueue(){
        return mDownloadsQueue;
    }

    public long getCurrentThreadId(){
        return currentThreadId;
    }

    public void setCurrentThreadId(long id){
        currentThreadId = id;
    }

    public synchronized void enqueueDownload(DownloadInfo info){
        DebugManager.printMsg(" DownloadTaskManager enqueueDownload pkgname:"+info.getPkgName());
        // A second record for a package already queued or running is dropped and no thread start
        // is attempted.
        if(!mDownloadsQueue.containsKey(info.getPkgName())){
            mDownloadsQueue.put(info.getPkgName(),info);
            DebugManager.printMsg(" DownloadTaskManager enqueueDownload pkgname:"+info.getPkgName()+" success");
            startDownloadThread();
        }else{
            DebugManager.printMsg(" DownloadTaskManager enqueueDownload pkgname:"+info.getPkgName()+" failture");
        }
    }

    public synchronized void startDownloadThread(){
        DebugManager.printMsg(" DownloadTaskManager startDownloadThread :");
        Iterator<String> key = mDownloadsQueue.keySet().iterator();
        // Entries stay in the queue while running and leave only through dequeueDownload. With a
        // limit of one, the loop runs only when nothing is in progress and then takes the oldest
        // queued entry.
        while(mDownloadsInProgress.size()<MAX_DOWNLOAD_ALLOWED&&key.hasNext()){
            DebugManager.printMsg(" DownloadTaskManager startDownloadThread start new task:");
            String id = key.next();
            DownloadInfo info = mDownloadsQueue.get(id);
            DownloadThread mThread = null;
            if(null != info){
                mThread = new DownloadThread(info);
            }
            if(null!=mThread){
                long threadId = mThread.getId();
                setCurrentThreadId(threadId);
                // Marked as in progress before the thread starts, so the loop condition sees the
                // slot as taken and stops after one start.
                mDownloadsInProgress.put(id,info);
                mThread.start();
            }
        }
    }


    /**
     * pkgname must match the package name used at enqueue; an unknown name removes nothing but
     * still triggers a new start attempt.
     */
    public synchronized void dequeueDownload(String pkgname){
        mDownloadsInProgress.remove(pkgname);
        mDownloadsQueue.remove(pkgname);
        startDownloadThread();
    }
}
