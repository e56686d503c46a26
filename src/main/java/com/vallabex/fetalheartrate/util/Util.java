package com.vallabex.fetalheartrate.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import com.vallabex.fetalheartrate.MyApplication;

import java.util.Locale;

public class Util {

    /**
     * 16-bit samples to little-endian PCM bytes; dst holds at least two bytes per sample.
     */
    public static void toByteArray(short[] src, byte[] dst) {
        for (int i = 0; i < src.length; i++) {
            dst[i * 2] = (byte) (src[i] & 0xff);
            dst[i * 2 + 1] = (byte) ((src[i] >> 8) & 0xff);
        }
    }

    /**
     * 隐藏虚拟导航栏
     */
    public static void solveNavigationBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The versionName of the manifest, or "" when the package cannot be read.
     */
    public static String getVersion() {
        try {
            return MyApplication.context.getPackageManager()
                    .getPackageInfo(MyApplication.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int dp2px(float dp) {
        float density = MyApplication.context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * A duration as minutes and seconds, e.g. 75000 ms gives "01:15".
     */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
