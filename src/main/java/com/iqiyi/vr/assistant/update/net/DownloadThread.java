/*
 * Downloads one package's update file on a background thread, resuming from whatever bytes already
 * exist on external storage with an HTTP Range request. Before the loop it sets the target path
 * and timestamp and stores the record through DBManager. Each attempt either verifies a file that
 * is already complete, or appends a 206 response body to the file and then checks its MD5. A match
 * asks a Handler to install the file; a mismatch deletes the row and the file. Exceptions are
 * retried after a 10-second pause.
 */
package com.iqiyi.vr.assistant.update.net;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.iqiyi.vr.assistant.update.DebugManager;
import com.iqiyi.vr.assistant.update.DownloadManagerService;
import com.iqiyi.vr.assistant.update.DownloadTaskManager;
import com.iqiyi.vr.assistant.update.db.DBManager;
import com.iqiyi.vr.assistant.update.db.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread{
    /**
     * 2M
     * */
    private static final int BUFFER_SIZE = 2*1024*1024;

    private DownloadInfo downloadInfo;
    private File file;

    private long startPosition = 0;
    private long endPosition = 0;
    /**
     * Set from startPosition before the file size is read, so it counts the bytes this thread
     * received rather than the file offset; it is only logged.
     */
    private long currentPosition = 0;
    private boolean stop = true;

    /**
     * Allows up to four attempts, the first plus three retries, because retry_time rises to 3 and
     * the loop condition still accepts 3.
     */
    private final int MAX_RETRY_TIME = 3;
    private int retry_time = 0;

    private Handler myHandler;

    public DownloadThread(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public DownloadThread(DownloadInfo downloadInfo,Handler myHandler) {
        this.downloadInfo = downloadInfo;
        this.myHandler = myHandler;
    }



    @Override
    public void run() {
        HttpURLConnection conn = null;
        byte[] buffer = new byte[BUFFER_SIZE];

        // The file name is the URL's tail from its last slash, slash included. For example, a URL
        // ending in dir/app.apk gives /app.apk directly under the external storage root. A URL
        // with no slash makes substring(-1) throw.
        String filePath = Environment.getExternalStorageDirectory()+getApkNameByUrl(downloadInfo.getDownloadUrl());
        DBManager.getInstance().initDBManager(DownloadManagerService.getContext());
        downloadInfo.setDownloadPath(filePath);
        downloadInfo.setTimeStamp(System.currentTimeMillis());

        /*插入到数据库*/
        DBManager.getInstance().insertDownloadInfo(downloadInfo);
        currentPosition = startPosition;
        // The total size is the exclusive end. The Range header uses endPosition - 1 because HTTP
        // byte ranges are inclusive.
        endPosition = downloadInfo.getTotalSize();

        // downloadSize is not updated in this method, so attempts end through the break statements
        // or the retry limit. If downloadSize is already at or above totalSize, including both
        // being 0, nothing runs.
        while(downloadInfo.getDownloadSize() < downloadInfo.getTotalSize() && retry_time<=MAX_RETRY_TIME){
            /*重试前断开上次连接并等待10秒*/
            try {
                // The first attempt starts at once. Only retries drop the previous connection and
                // wait 10 seconds, and an interrupted sleep simply proceeds.
                if(retry_time>0){
                    if (conn != null) {
                        conn.disconnect();
                    }
                    sleep(10*1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            RandomAccessFile accessFile = null;
            try {
                file = new File(filePath);
                if (file.exists()) {
                    // Resumes from the bytes already on disk. Example: 3 MiB present of a 10 MiB
                    // total gives Range bytes=3145728-10485759.
                    startPosition = getRandomAccesFileSize(filePath);
                    // A file already at full length is not fetched again. A good MD5 only triggers
                    // installApk, while a bad one removes the row, the file and the queue entry.
                    if (startPosition == endPosition) {
                        boolean md5 = false;
                        md5 = MD5checksum.checkMD5(downloadInfo.getMd5(), file.getPath());
                        if (md5) {
                            installApk();
                        }else {
                            DBManager.getInstance().deleteDownloadInfo(downloadInfo.getPkgName());
                            file.delete();
                            DownloadTaskManager.getInstance().dequeueDownload(downloadInfo.getPkgName());
                        }
                        break;
                    }
                } else {
                    file.createNewFile();
                }

                // Opened read-write without truncation and positioned at startPosition, so new
                // bytes follow the existing ones.
                accessFile = new RandomAccessFile(file, "rw");
                accessFile.seek(startPosition);
                DebugManager.printMsg(" .....filePath:"+filePath+" endPosition:"+endPosition+ " startPosition:"+startPosition);
                URL url = new URL(downloadInfo.getDownloadUrl());
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(5*1000);
                conn.setRequestProperty("Range", "bytes=" + startPosition+ "-" + (endPosition - 1));
                conn.setRequestProperty("Content-Type", "application/json");
                conn.addRequestProperty("Connection","Keep-Alive");
                conn.connect();

                int responseCode = conn.getResponseCode();
                // Only 206 Partial Content is written. Any other status, such as 200 from a server
                // that ignores Range, goes to the else branch.
                if (HttpURLConnection.HTTP_PARTIAL == responseCode) {
                    DebugManager.printMsg(" responseCode:"+responseCode);
                    InputStream inputStream = conn.getInputStream();
                    int length = -1;
                    while((length = inputStream.read(buffer)) != -1){
                        accessFile.write(buffer, 0, length);
                        currentPosition += length;
                    }
                    DebugManager.printMsg(" .....after while currentPosition:"+currentPosition+" endPosition:"+endPosition);

                    inputStream.close();
                    accessFile.close();
                    conn.disconnect();
                    boolean md5 = false;
                    md5 = MD5checksum.checkMD5(downloadInfo.getMd5(),file.getPath());
                    if(md5){
                        DebugManager.printMsg(" after download "+" md5:"+md5);
                        installApk();
                    } else {
                        DebugManager.printMsg(" after download "+" md5:"+md5);
                        DBManager.getInstance().deleteDownloadInfo(downloadInfo.getPkgName());
                        if (file.exists()){
                            file.delete();
                        }
                    }
                    DownloadTaskManager.getInstance().dequeueDownload(downloadInfo.getPkgName());
                    break;
                }else  {
                    boolean md5 = false;
                    md5 = MD5checksum.checkMD5(downloadInfo.getMd5(),file.getPath());
                    DebugManager.printMsg(" responseCode:"+responseCode+" md5:"+md5);
                    DownloadTaskManager.getInstance().dequeueDownload(downloadInfo.getPkgName());
                    break;
                }
            } catch (Exception e) {
                boolean md5 = false;
                md5 = MD5checksum.checkMD5(downloadInfo.getMd5(),file.getPath());
                DebugManager.printMsg(" MalformedURLException:"+e.getMessage()+ "  md5:"+md5+" retry_time:"+retry_time);
                e.printStackTrace();
                // Retries while retry_time is below 3; once it reaches 3, the task is dequeued and
                // the thread ends.
                if(retry_time<MAX_RETRY_TIME){
                    DebugManager.printMsg(" add retry time to :"+(++retry_time));
                    continue;
                }
                DebugManager.printMsg(" after retry "+retry_time+" next to quite");
                DownloadTaskManager.getInstance().dequeueDownload(downloadInfo.getPkgName());
                break;
            } finally {
                if (accessFile != null) {
                    try {
                        accessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Posts message 3 carrying the package name under "code" and the file path under "path". The
     * service's Handler is used when none was passed in, and nothing is sent if both are null.
     */
    private void installApk(){
        /*deal MainService handle Message*/
        if(myHandler==null){
            myHandler = DownloadManagerService.getMyHandler();
        }

        if(myHandler != null){
            Message msg = new Message();
            msg.what = 3;
            Bundle bundle = new Bundle();
            bundle.putString("code", downloadInfo.getPkgName());
            bundle.putString("path", downloadInfo.getDownloadPath());
            msg.setData(bundle);
            myHandler.sendMessage(msg);
        }
    }


    private String getApkNameByUrl(String url){
        int lastIndex = url.lastIndexOf("/");
        String fileName = url.substring(lastIndex);
        DebugManager.printMsg(" .....fileName:"+fileName);
        return fileName;
    }

    /**
     * 如果文件不存在返回：0
     * */
    private long getRandomAccesFileSize(String filePath){
        long fileSize = 0;
        File file = new File(filePath);
        if(file.exists()) {
            fileSize = file.length();
        }
        return fileSize;
    }

}
