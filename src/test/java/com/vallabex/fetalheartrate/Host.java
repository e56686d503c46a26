package com.vallabex.fetalheartrate;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves to the tests: the window system creating and sizing a
 * SurfaceView's surface, and time passing for the app's own threads.
 */
public class Host {

    public static void showSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : callbacks(view)) {
            callback.surfaceCreated(holder);
        }
        for (SurfaceHolder.Callback callback : callbacks(view)) {
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
    }

    public static void hideSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : callbacks(view)) {
            callback.surfaceDestroyed(holder);
        }
    }

    /**
     * The window system calls the callbacks in the order they were added, but Robolectric keeps
     * them in a HashSet. A view that is its own callback added itself in its constructor, before
     * anyone else could, so it goes first.
     */
    private static List<SurfaceHolder.Callback> callbacks(SurfaceView view) {
        List<SurfaceHolder.Callback> callbacks = new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks());
        if (callbacks.remove(view)) {
            callbacks.add(0, (SurfaceHolder.Callback) view);
        }
        return callbacks;
    }

    /**
     * Lets ms of real time pass while the main looper runs what is posted to it.
     */
    public static void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
