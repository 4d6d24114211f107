package com.iqiyi.vr.assistant;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class AssistantApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
