/*
 * Bound service that checks for app updates, turns the server reply into DownloadInfo records and
 * drives install and cleanup steps through a Handler. A client binds, takes the service from the
 * binder, sets a Callback and calls requestUpdate; a worker thread asks NetManager, which answers
 * through myHandler. On a what of 1 the JSON is parsed and the records go to the callback, after
 * which the client can call downloadApk to queue the first one in DownloadTaskManager. Messages
 * with what 3 and 4 launch installation, dequeue the task, then delete the downloaded file and its
 * database row. mContext and myHandler are static and only set in onCreate, so the static helpers
 * depend on the service having been created.
 */
package com.iqiyi.vr.assistant.update;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.iqiyi.vr.assistant.update.db.DBManager;
import com.iqiyi.vr.assistant.update.db.DownloadInfo;
import com.iqiyi.vr.assistant.update.net.NetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManagerService extends Service {

    private static final String serviceName = DownloadManagerService.class.getSimpleName();
    private static String TAG = serviceName;
    private static int timerCount = 0;
    /**
     * Null until onCreate runs; getInstalledAppVersion, installApk and silentInstallWithSystem
     * dereference it, so calling them earlier throws a NullPointerException.
     */
    private static Context mContext;
    private static String[] packageArray = new String[]{
            "com.qiyi.gocinemavr"
    };
    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the main
     * thread's Looper and handleMessage, including the Callback, runs there.
     */
    private static Handler myHandler = null;
    private static String deviesId = "123456";

    public static Timer timer = new Timer();

    public void onCreate() {
        super.onCreate();
        mContext = this;
        myHandler = new MyHandler();
        DebugManager.printMsg(serviceName + " onCreate()");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The marker file is checked on every start command, so the onCreate message is only
        // logged if an earlier start in this process already enabled debugging.
        DebugManager.openDebug();
        DebugManager.printMsg(serviceName + " onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    public void onDestroy() {
        super.onDestroy();
        DebugManager.printMsg(serviceName + " onDestroy()");
    }

    public IBinder onBind(Intent intent) {
        // A new binder per bind; getService hands back this very instance, so clients in the same
        // process call requestUpdate, setCallback and downloadApk directly.
        return new DownloadManagerServiceBinder();
    }

    public final class DownloadManagerServiceBinder extends Binder{
        public DownloadManagerService getService(){
            return DownloadManagerService.this;
        }
    }

    /**
     * Must be set before an update reply arrives, because the what 1 branch of the handler calls
     * callback.update without checking for null.
     */
    public void setCallback(Callback callback){
        this.callback = callback;
    }

    /**
     * A null package name is ignored without any result. The network call runs on a fresh thread
     * so the main thread is not blocked, and its outcome comes back later as a message to
     * myHandler.
     */
    public void requestUpdate(final String packageName){
        Log.d(TAG,"requestUpdate");
        if (packageName != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NetManager.getInstance().requestUpdate(
                            null,
                            getAppUpdateRequest(packageName),
                            deviesId,
                            myHandler);
                }
            }).start();
        }
    }
    /**
     * Only the first record is queued and the rest are ignored; an empty array makes the index
     * access throw.
     */
    public void downloadApk(DownloadInfo[] infoArray){
        Log.d(TAG,"downloadApk");
        //TODO only support download single apk...
        DownloadTaskManager.getInstance().enqueueDownload(infoArray[0]);
    }

    public static Handler getMyHandler(){
        return myHandler;
    }

    public static Context getContext(){
        return mContext;
    }

    private Callback callback;
    /**
     * Returns null when code is not the expected success string, when data is exactly the text [],
     * or on any JSONException, including a missing key; otherwise it returns one DownloadInfo per
     * array element, so a data array with two objects yields a length-2 array.
     */
    private DownloadInfo[] getUpdateArray(String resp){
        DownloadInfo[] inforArray = null;
        try{
            JSONObject jo = new JSONObject(resp);
            // The value is discarded; reading it only requires the key to exist, and a reply
            // without msg throws and ends with null.
            jo.getString("msg");
            String code = jo.getString("code");
            // data is read as text and parsed again below as a JSONArray.
            String data = jo.getString("data");
            if(!"A00000".equals(code)){
                DebugManager.printMsg(TAG+" run 1");
            }else{
                // Only the exact text [] is caught here; an empty array written any other way,
                // such as with a space inside, reaches the parsing branch and produces a
                // zero-length array, which the handler then skips.
                if(data.equals("[]")){
                    DebugManager.printMsg(TAG+" run 2");
                }else{
                    DebugManager.printMsg(TAG+" run 4 data:"+data);
                    JSONArray jsonArray = new JSONArray(data);
                    DebugManager.printMsg(TAG+" getUpdateArray jsonArray.length:"+jsonArray.length());
                    inforArray = new DownloadInfo[jsonArray.length()];
                    for(int i=0;i<jsonArray.length();i++){
                        DownloadInfo info = new DownloadInfo();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String pkgName = jsonObject.getString("app_package_name");
                        // appId and version_name are read only for the log line below and are not
                        // stored in the record.
                        long appId = jsonObject.getLong("qipu_id");
                        String md5 = jsonObject.getString("md5");
                        String downloadUrl = jsonObject.getString("app_download_url");
                        long totalSize = jsonObject.getLong("app_package_size");
                        int versionCode = jsonObject.getInt("latest_version");
                        String version_name = jsonObject.getString("app_ver_name");
                        info.setPkgName(pkgName);
                        info.setDownloadUrl(downloadUrl);
                        info.setMd5(md5);
                        info.setTotalSize(totalSize);
                        // latest_version becomes the target version; the current installed version
                        // is filled in later by the handler, and only for the first record.
                        info.setTargetVersion(versionCode);
                        inforArray[i] = info;
                        DebugManager.printMsg(TAG+" getUpdateArray pkgName:"+pkgName+" ,appId:"+appId+" ,md5:"+md5+
                                " ,totalSize:"+totalSize+" ,downloadUrl:"+downloadUrl+" ,version_name:"+version_name);
                    }
                }
            }
        }catch(JSONException e){
            DebugManager.printMsg(TAG+" run 3"+ e.getMessage());
            e.printStackTrace();
            inforArray = null;
        }
        return inforArray;
    }

    private void startTimer(){
        Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                timerCount = timerCount + 1;
                Intent in = new Intent();
                if(timerCount == 5){
                    in.setAction("com.qiyi.cinema.download.success");
                    DebugManager.printMsg(serviceName + " startTimer()"+timerCount);
                    DownloadManagerService.this.sendBroadcast(in);
                }else if(timerCount == 15){
                    in.setAction("com.qiyi.cinema.download.failure");
                    DebugManager.printMsg(serviceName + " startTimer()"+timerCount);
                    DownloadManagerService.this.sendBroadcast(in);
                }else if(timerCount == 20){
                    in.setAction(null);
                }
            }

        }, 1, 10);
    }
    /**
     * Opens the system package installer on the APK through an ACTION_VIEW intent; pkgname is not
     * used. FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a non-activity
     * context, and any exception from startActivity is caught and only logged.
     */
    public static void silentInstallWithSystem(String path, String pkgname){
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(path)),
                    "application/vnd.android.package-archive");

            getContext().startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
            DebugManager.printMsg(serviceName + " silentInstallWithSystem :"+e.getMessage());
        }
    }
    /**
     * Returns the parameter types of the last public method, inherited ones included, whose name
     * equals mName, or null when there is none.
     */
    private static Class<?>[] getParamTypes(Class<?> cls, String mName) {
        Class<?>[] cs = null;
        Method[] mtd = cls.getMethods();
        for (int i = 0; i < mtd.length; i++) {
            if (!mtd[i].getName().equals(mName)) {
                continue;
            }
            cs = mtd[i].getParameterTypes();
        }
        return cs;
    }
    /**
     * Runs pm install -r, which replaces an existing install, as a child process. It reads stderr
     * to its end, adds a newline, then reads stdout, and the combined text only goes to the debug
     * log because nothing is returned. Any exception is printed and leaves result empty.
     */
    public static void installApkSlient(String apkAbsolutePath) {

        String[] args = { "pm", "install", "-r", apkAbsolutePath };
        String result = "";

        ProcessBuilder processBuilder = new ProcessBuilder(args);
        Process process = null;
        InputStream errIs = null;
        InputStream inIs = null;
        try {
            int read = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = processBuilder.start();
            errIs = process.getErrorStream();
            while ((read = errIs.read()) != -1) {
                baos.write(read);
            }
            baos.write('\n');
            inIs = process.getInputStream();
            while ((read = inIs.read()) != -1) {
                baos.write(read);
            }
            byte[] data = baos.toByteArray();
            result = new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (errIs != null) {
                    errIs.close();
                }
                if (inIs != null) {
                    inIs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Destroying the process in finally releases the child even when starting it or
            // reading from it threw.
            if (process != null) {
                process.destroy();
            }
        }

        DebugManager.printMsg(serviceName + " installApkSlient apkAbsolutePath:"+apkAbsolutePath+" ....:" + result);
    }

    /**
     * Builds one object holding package and version for each entry in packageArray. With the
     * single built-in entry not installed, the result is a one-element array whose version is 0.
     */
    public static String getAppRequestList(){
        JSONArray jsonArray = new JSONArray();
        for(int i=0;i<packageArray.length;i++){
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("package",packageArray[i]);
                jsonObject.put("version",getInstalledAppVersion(packageArray[i]));
            }catch(JSONException e){
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        String ary = jsonArray.toString();
        return ary;
    }

    /**
     * Emits one object per packageArray element, each carrying the given pkgname and its installed
     * version; with the one-entry array, that is exactly one object.
     */
    public static String getAppUpdateRequest(String pkgname){
        JSONArray jsonArray = new JSONArray();
        for(int i=0;i<packageArray.length;i++){
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("package",pkgname);
                jsonObject.put("version",getInstalledAppVersion(pkgname));
            }catch(JSONException e){
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        String ary = jsonArray.toString();
        return ary;
    }

    /**
     * Same shape as the overload above, but it uses the caller's version instead of looking up the
     * installed one.
     */
    public static String getAppUpdateRequest(String pkgname,int version){
        JSONArray jsonArray = new JSONArray();
        for(int i=0;i<packageArray.length;i++){
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("package",pkgname);
                jsonObject.put("version",version);
            }catch(JSONException e){
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        String ary = jsonArray.toString();
        return ary;
    }

    /**
     * Scans all installed packages with no extra flags and keeps the versionCode of the matching
     * package name. It returns 0 when the package is not installed, and packageName must not be
     * null because equals is called on it.
     */
    public static int getInstalledAppVersion(String packageName){

        int version = 0;

        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

        for(int i=0;i<packageInfoList.size();i++){
            int versionCode = packageInfoList.get(i).versionCode;
            String versionName = packageInfoList.get(i).versionName;
            String pkgName = packageInfoList.get(i).packageName;
            if(packageName.equals(pkgName)){
                version = versionCode;
            }

        }

        return version;
    }

    /**
     * Same installer intent as silentInstallWithSystem, but with no exception handling, so a
     * failing startActivity propagates to the caller.
     */
    public static void installApk(String path){
        Intent in = new Intent();
        in.setAction(Intent.ACTION_VIEW);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        mContext.startActivity(in);
    }

    /**
     * Matches the process name against the package name, so only a process named exactly after the
     * package counts, and importance must be IMPORTANCE_FOREGROUND. A null process list yields
     * false.
     */
    public static boolean isAppRunningForeground(Context context, String pkgName){
        boolean isForeground = false;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
        if(runningAppProcessInfoList!=null){
            for(ActivityManager.RunningAppProcessInfo processInfo:runningAppProcessInfoList){
                if(processInfo.processName.equals(pkgName) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    isForeground = true;
                    break;
                }
            }
        }
        return isForeground;
    }

    /**
     * Called on the main thread with a non-empty array whose first element already has its current
     * installed version set.
     */
    public interface Callback{
        public void update(final DownloadInfo[] info);
    }

    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            // 1 carries the update reply, 0 means the request failed, 3 asks for installation and
            // 4 asks for cleanup after install; other values are ignored.
            switch(msg.what){
                case 1:
                    Bundle bundle = msg.getData();
                    String updateInfo = bundle.getString("updateinfo");
                    DownloadInfo[] infoArray = getUpdateArray(updateInfo);
                    DebugManager.printMsg(" MyHandler handleMessage request update info success updateInfo:"+updateInfo+
                            " infoArray==null?:"+ (infoArray==null));
                    // Null means parsing or the server code failed, and length 0 comes from an
                    // empty array that was not written as the exact text [], so the callback fires
                    // only when there is at least one record.
                    if(null != infoArray && infoArray.length>0){
                        int installedVersion = getInstalledAppVersion(infoArray[0].getPkgName());
                        infoArray[0].setCurrentVersion(installedVersion);
                        callback.update(infoArray);
                    }
                    break;
                case 0:
                    DebugManager.printMsg(" MyHandler handleMessage request update info failture");
                    break;
                case 3: //silence install ,install code... ,install path...
                    Bundle bundle1 = msg.getData();
                    // code holds the package name, which is the key DownloadTaskManager uses for
                    // its maps.
                    String code = bundle1.getString("code");
                    String path = bundle1.getString("path");

                    DebugManager.printMsg(" MyHandler handleMessage case 3 code:"+code+" path:"+path);
                    silentInstallWithSystem(path,code);
                    // The task is dequeued even when launching the installer failed, so the next
                    // queued download can start.
                    DownloadTaskManager.getInstance().dequeueDownload(code);

                    break;
                case 4:
                    //TODO case after install ,delete next
                    Bundle bundle2 = msg.getData();
                    String pkgName = bundle2.getString("code");
                    // Initialised with the service context before every lookup, so this branch
                    // does not depend on an earlier setup call.
                    DBManager.getInstance().initDBManager(mContext);
                    DownloadInfo downloadInfo = DBManager.getInstance().getDownloadInforFromDB(pkgName);
                    DebugManager.printMsg(" MyHandler handleMessage after install next to delete pkgName:"+pkgName);
                    if(null != downloadInfo){
                        String downloadFilePath = downloadInfo.getDownloadPath();
                        DebugManager.printMsg(" MyHandler handleMessage after install downloadFilePath:"+downloadFilePath);
                        File file = new File(downloadFilePath);
                        // The file is removed only if it still exists, but the database row is
                        // deleted either way.
                        if(file.exists()){
                            file.delete();
                        }
                        DBManager.getInstance().deleteDownloadInfo(pkgName);
                    }else{
                        DebugManager.printMsg(" MyHandler handleMessage after install db recorder not exist:");
                    }
                    break;

            }
        }
    }
}
