/*
 * Sets up what each monitor test needs before MainActivity starts. host() clears the static
 * recording flag and fakes Bluetooth LE, an enabled adapter and granted permissions. A subclass
 * then calls start(mode), which stores the mode and consent and builds the activity. The helpers
 * icon, shownRate and traceHolds read the started activity's views, and await polls a condition
 * between Host.runFor calls. end() tears the activity down only if start ran.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallabex.fetalheartrate.Host;
import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.ui.activity.MainActivity;
import com.vallabex.fetalheartrate.ui.monitorView.FHRData;
import com.vallabex.fetalheartrate.ui.monitorView.FHRMonitorView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the monitor tests share: the device state the OS gives (BLE, adapter on, permissions),
 * MainActivity started in a connection mode with consent given, and its trace on screen.
 */
abstract class MonitorSession {
    /**
     * Null until start(mode) runs; end() relies on that to skip teardown in tests that never start
     * the activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    FHRMonitorView trace;

    @Before
    public void host() {
        // mRecording is static, so a value left by an earlier test would otherwise carry into this
        // one.
        BaseMonitorFragment.mRecording = false;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** mode: 1 Bluetooth, 2 wired. */
    void start(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so both preferences are stored before setup() creates the
        // activity below.
        app.getSharedPreferences("mode", 0).edit().putInt("mode", mode).commit();
        app.getSharedPreferences("PrivacyPolicy", 0).edit().putBoolean("PrivacyPolicy", true).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        trace = activity.findViewById(R.id.monitorView);
        Host.showSurface(trace);
    }

    @After
    public void end() {
        if (controller == null) return;
        // The surface shown in start is hidden before the lifecycle runs down through pause, stop
        // and destroy.
        Host.hideSurface(trace);
        controller.pause().stop().destroy();
    }

    int icon() {
        // Gives the resource id the connect icon's drawable was built from, so tests can compare
        // it with an R.drawable id.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_connect)).getDrawable()).getCreatedFromResId();
    }

    String shownRate() {
        return ((TextView) activity.findViewById(R.id.tv_FHR)).getText().toString();
    }

    boolean traceHolds(IntPredicate rate) {
        // Scans samples from index 0 up to the current FHRIndex and stops at the first rate the
        // predicate accepts; an empty trace gives false.
        for (FHRData data : trace.getSaveFHR(0, trace.getFHRIndex())) {
            if (rate.test(data.getFhr())) return true;
        }
        return false;
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 s of wall-clock time. The condition is checked before each wait, so
        // one that is already true returns at once. After 15 s, the next false check fails with
        // the name given in what.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Host.runFor(50);
        }
    }
}
