package com.vallabex.fetalheartrate.ui.fragment;

import com.vallabex.fetalheartrate.Host;
import com.vallabex.fetalheartrate.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.BleProbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MonitorBLEFragmentTest extends MonitorSession {
    private BleProbe probe;
    private volatile boolean shortFrames;

    @After
    public void stopProbe() throws InterruptedException {
        if (probe != null) probe.stop();
    }

    private boolean connected() {
        return icon() == R.mipmap.ble_connect;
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
        assertTrue("the trace breaks", trace.getSaveFHR(0, newest).size() < newest);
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
                    return Arrays.copyOf(frame, frame.length - 1);
                }
            };
            start(1);
            probe.comeInRange();
            await("20 short frames", () -> sent.get() >= 20);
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
}
