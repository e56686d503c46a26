/*
 * Tests the Bluetooth monitor fragment against a simulated probe, using MonitorSession's start,
 * await and screen readers. A session counts as connected when the status icon is the
 * Bluetooth-connected image, and a scan counts as running while the shadow scanner has an active
 * scan. The tests check that the rate reaches the trace and the display and disappears out of
 * range, that frames one byte short give neither rate nor sound, that leaving ends the scan and
 * the monitor's threads, and that a scan started while connected ends at its 20 s timeout.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Looper;
import android.view.View;

import com.vallabex.fetalheartrate.Host;
import com.vallabex.fetalheartrate.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.BleProbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitorBLEFragmentTest extends MonitorSession {
    private BleProbe probe;
    /**
     * Volatile so the test's change reaches whichever thread calls frame().
     */
    private volatile boolean shortFrames;

    @After
    public void stopProbe() throws InterruptedException {
        // Some tests never create a probe, so it may be null here.
        if (probe != null) probe.stop();
    }

    private boolean connected() {
        return icon() == R.mipmap.ble_connect;
    }

    private static boolean scanning() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        return !shadowOf(scanner).getActiveScans().isEmpty();
    }

    /** Lets the 20 s scan timeout come. */
    private static void passScanTimeout() {
        // 21 s is one second past the 20 s timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
    }

    @Test
    public void sessionFollowsTheProbeInAndOutOfRange() throws Exception {
        probe = new BleProbe(140);
        start(1);
        assertFalse(connected());

        probe.comeInRange();
        await("connection", this::connected);
        await("140 on the trace", () -> traceHolds(rate -> rate == 140));
        await("140 shown", () -> shownRate().equals("140"));

        probe.goOutOfRange();
        await("disconnection", () -> !connected());
        int newest = trace.getFHRIndex();
        // A gap left while out of range gives fewer saved rates than the trace's newest index.
        assertTrue("the trace breaks", trace.getSaveFHR(0, newest).size() < newest);
        // An empty rate is shown while disconnected.
        assertEquals("", shownRate());

        probe.comeInRange();
        await("a new connection", this::connected);
    }

    @Test
    public void framesOfTheWrongLengthGiveNeitherRateNorSound() throws Exception {
        AtomicInteger sent = new AtomicInteger();
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        shortFrames = true;
        try {
            probe = new BleProbe(150) {
                @Override
                protected byte[] frame() {
                    byte[] frame = super.frame();
                    if (!shortFrames) return frame;
                    sent.incrementAndGet();
                    // Each frame loses its last byte, so every frame is one byte short.
                    return Arrays.copyOf(frame, frame.length - 1);
                }
            };
            start(1);
            probe.comeInRange();
            await("20 short frames", () -> sent.get() >= 20);
            // The extra 100 ms gives any sound or rate from the short frames time to appear before
            // the checks.
            Host.runFor(100);
            assertEquals(0, played.get());
            assertFalse(traceHolds(rate -> rate == 150));

            shortFrames = false;
            await("150 on the trace", () -> traceHolds(rate -> rate == 150));
            await("sound", () -> played.get() > 0);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void leavingEndsTheScanItsTimeoutAndTheMonitorThreads() throws Exception {
        // Threads that existed before the start are left out, so only threads this session made
        // are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        start(1);
        Host.runFor(100);
        List<Thread> threads = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // A new thread counts when any frame of its stack belongs to the tick thread or
                // the sound card's player.
                if (!before.contains(thread.getKey()) && (frame.getClassName().endsWith("MonitorBLEFragment$ThreadTick")
                        || frame.getClassName().endsWith("SoundCard$AudioPlayer"))) threads.add(thread.getKey());
            }
        }
        // Exactly one tick thread and one player thread are expected.
        assertEquals("the tick and the sound card's player", 2, threads.size());
        assertTrue(scanning());

        end();
        controller = null;
        assertFalse(scanning());
        passScanTimeout();
        // The timeout of a scan already ended must not show the warning bar.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_error).getVisibility());
        for (Thread thread : threads) {
            // Each thread gets up to 2 s to finish before it is checked.
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void aScanStartedWhileConnectedEndsAtItsTimeout() throws Exception {
        probe = new BleProbe(140);
        start(1);
        probe.comeInRange();
        await("connection", this::connected);
        // While connected no scan runs.
        assertFalse(scanning());

        // Pausing and resuming starts a new scan even though a probe is connected.
        controller.pause().resume();
        assertTrue(scanning());
        passScanTimeout();
        assertFalse(scanning());
        // The timeout ends the scan but keeps the connection.
        assertTrue(connected());
    }
}
