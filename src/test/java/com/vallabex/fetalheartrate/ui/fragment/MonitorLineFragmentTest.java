/*
 * Tests the wired monitor fragment against a simulated probe plugged in as a headset. Once
 * plugged, the fragment must connect and take the rate from the sound, within 3 beats of the
 * probe's rate, and unplugging clears the rate. While a charger is attached the probe is held off,
 * even though the headset stays in. A record left open when the screen stops must leave its sound
 * file unchanged afterwards.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.vallabex.fetalheartrate.Host;
import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.db.HistoryDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.WiredProbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MonitorLineFragmentTest extends MonitorSession {

    private boolean connected() {
        return icon() == R.drawable.ic_line_mode_connected;
    }

    private static boolean near120(int rate) {
        // The rate comes from the sound, so a value from 117 to 123 counts as 120.
        return Math.abs(rate - 120) <= 3;
    }

    @Test
    public void sessionTakesTheRateFromTheSound() throws Exception {
        WiredProbe probe = new WiredProbe(120);
        start(2);
        assertFalse(connected());

        probe.plug();
        await("connection", this::connected);
        await("about 120 on the trace", () -> traceHolds(MonitorLineFragmentTest::near120));
        await("about 120 shown", () -> shownRate().matches("\\d+") && near120(Integer.parseInt(shownRate())));

        probe.unplug();
        await("disconnection", () -> icon() == R.drawable.ic_line_mode_disconnected);
        assertEquals("", shownRate());
    }

    @Test
    public void chargingHoldsTheProbeOffWhileTheHeadsetStaysIn() throws Exception {
        // Plugging in before the start leaves only the sticky broadcast to report the headset.
        new WiredProbe(90).plug();
        start(2);
        await("connection from the sticky plug broadcast", this::connected);

        Application app = RuntimeEnvironment.getApplication();
        // Sent sticky so receivers registered later still get the charging state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        await("disconnection while charging", () -> !connected());
        // Taking the charger off releases the probe again.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        await("connection again", this::connected);

        // Charging again, and the charger is taken off while the screen is paused.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        await("disconnection while charging again", () -> !connected());
        controller.pause();
        // The charger goes off while paused; being sticky, the plug value of 0 is still there on
        // resume.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        controller.resume();
        await("connection on resume", this::connected);
    }

    @Test
    public void leavingDuringARecordClosesItsSoundFile() throws Exception {
        WiredProbe probe = new WiredProbe(120);
        start(2);
        probe.plug();
        await("connection", this::connected);
        // The switch button starts a record, which one second of sound then fills.
        activity.findViewById(R.id.btn_switch).performClick();
        Host.runFor(1000);
        controller.pause().stop();
        // The record's sound file is the one stored as the first history entry.
        File sound = new File(new HistoryDB(activity).queryAll().get(0).getAudioFile());
        long saved = sound.length();

        controller.start().resume();
        Host.runFor(1500);
        // An unchanged length after 1500 ms of running again shows nothing more is written to the
        // closed file.
        assertEquals(saved, sound.length());
    }
}
