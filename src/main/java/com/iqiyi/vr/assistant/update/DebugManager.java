/*
 * Gates Info-level logging behind a static flag that openDebug turns on when a marker file exists
 * at the root of external storage, so both printMsg overloads drop every message until that check
 * has found the file.
 */
package com.iqiyi.vr.assistant.update;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DebugManager {
    private final static String TAG = DebugManager.class.getSimpleName();
    /**
     * Static and only ever set to true, so once the marker file is seen, logging stays on for the
     * life of the process even if the file is later deleted.
     */
    private static boolean DEBUG = false;
    private final static String debugFile = "silenceUpdateDebug";

    public static void openDebug(){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                +"/"+debugFile;
        File file = new File(path);
        if(file.exists()){
            DEBUG = true;
        }
    }

    public static void printMsg(String msg){
        if(DEBUG){
            // Concatenating with an empty string turns a null msg into the text "null" instead of
            // passing null to Log.i.
            Log.i(TAG,""+msg);
        }
    }

    public static void printMsg(String tag,String msg){
        if(DEBUG){
            Log.i(tag,""+msg);
        }
    }
}
