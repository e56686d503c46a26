package com.vallabex.fetalheartrate;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for classes that load before any activity hands one in
 * (FHRMonitorView reads it when its class loads), and loads the native library behind
 * com.elnetia.JNI.
 */
public class MyApplication extends Application {

    public static Context context;

    static {
        System.loadLibrary("elnetia");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
