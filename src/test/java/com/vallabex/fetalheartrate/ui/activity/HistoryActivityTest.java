/*
 * Tests of the history screen. save() writes n samples and their raw sound into a new HistoryDB
 * record, and open() starts HistoryActivity for that record's id and attaches the monitor view's
 * surface. Each test then moves the seek bar or clicks play and back. The AudioTrack listener
 * keeps the first byte of each written chunk, so each entry names the sample that was played, and
 * the release latch can hold a write the way a full device buffer would. until() polls through
 * Host.runFor, so the activity's threads and main loop keep running between checks.
 */
package com.vallabex.fetalheartrate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallabex.fetalheartrate.Host;
import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.db.*;
import com.vallabex.fetalheartrate.ui.monitorView.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /** The first byte of each chunk written to the AudioTrack: sample i's sound is all i + 1. */
    private final List<Integer> sound = new CopyOnWriteArrayList<>();
    /** Writes wait for it, as a device's write waits while its buffer is full. */
    private volatile CountDownLatch release = new CountDownLatch(0);
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        sound.add((int) data[0]);
        try {
            // The wait is bounded to 5 s, so a latch that is never released delays a write but
            // cannot hang it.
            release.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    };
    private ActivityController<HistoryActivity> controller;
    private HistoryActivity activity;
    private SeekBar seek;
    private FHRMonitorView shown;

    /**
     * Gives up after 300 rounds of 50 ms, about 15 s, then asserts the condition once more so that
     * a timeout fails the test.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Host.runFor(50);
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void listen() {
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void stop() {
        // Releasing before removing the listener frees a writer blocked inside it; otherwise it
        // would sit out the rest of its 5 s wait.
        release.countDown();
        ShadowAudioTrack.removeAudioDataListener(listener);
        // shown stays null when open() returned early for a finished activity, so there is nothing
        // to pause or hide.
        if (shown == null) return;
        controller.pause();
        Host.hideSurface(shown);
    }

    /** Saves samples 100, 103, ... (quickening at 2 and 4) with 8000 bytes of sound each. */
    private int save(int n) throws Exception {
        List<FHRData> data = new ArrayList<>();
        File pcm = new File(app.getFilesDir(), "r.pcm");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            for (int i = 0; i < n; i++) {
                // For sample i the rate is 100 + 3i, so sample 3 is 109, and only samples 2 and 4
                // are quickenings.
                data.add(new FHRData(100 + 3 * i, i == 2 || i == 4));
                byte[] b = new byte[8000];
                // Sample i's sound is all bytes i + 1, so sample 3 writes 8000 bytes of 4 and
                // never a zero byte.
                Arrays.fill(b, (byte) (i + 1));
                out.write(b);
            }
        }
        HistoryDB db = new HistoryDB(app);
        int id = (int) db.insert(new HistoryBean("2026-03-04 05:06:07", data, pcm.getPath()));
        db.close();
        return id;
    }

    private void open(int id) {
        Intent intent = new Intent(app, HistoryActivity.class).putExtra(HistoryActivity.EXTRA_ID, id);
        controller = Robolectric.buildActivity(HistoryActivity.class, intent).setup();
        activity = controller.get();
        seek = activity.findViewById(R.id.sk_progress);
        // An activity that finished during setup has no monitor surface to show.
        if (activity.isFinishing()) return;
        Host.showSurface(shown = activity.findViewById(R.id.monitorView));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // runFor(0) runs the work the click posted before the test reads the screen.
        Host.runFor(0);
    }

    @Test
    public void showsTheRecordAndSeeks() throws Exception {
        open(save(21));
        assertEquals("2026-03-04 05:06:07", text(R.id.tv_time));
        // 21 samples show as 00:10, and progress 7 shows 00:03, so the screen counts two samples a
        // second.
        assertEquals("00:10", text(R.id.tv_monitor_time));
        assertEquals("2", text(R.id.tv_quickening_num));
        assertEquals("100", text(R.id.tv_FHR));
        activity.onProgressChanged(seek, 7, true);
        // At progress 7 the rate is 100 + 3 * 7 = 121.
        assertEquals("121", text(R.id.tv_FHR));
        assertEquals("00:03", text(R.id.tv_nowTime));
    }

    @Test
    public void playsSoundWithTheTraceAndBackStops() throws Exception {
        open(save(21));
        activity.onProgressChanged(seek, 7, true);
        click(R.id.iv_play);
        until(() -> seek.getProgress() >= 9 && sound.size() >= 3);
        // The seconds after "00:" equal the progress halved, matching two samples a second.
        assertEquals(seek.getProgress() / 2, Integer.parseInt(text(R.id.tv_nowTime).substring(3)));
        // the sound goes on from sample 7, at most one sample ahead of the trace
        assertEquals(Arrays.asList(8, 9, 10), sound.subList(0, 3));
        // Written samples are 7 through 7 + size - 1, and being at most one ahead of the progress
        // gives size <= progress - 5; at progress 9 at most 4 chunks may have been written.
        assertTrue(sound.size() <= seek.getProgress() - 5);
        click(R.id.iv_back);
        assertTrue(activity.isFinishing());
        // Both values are taken right after back, so any later write or step of the trace would
        // change them within the next 1200 ms.
        int written = sound.size(), progress = seek.getProgress();
        Host.runFor(1200);
        assertEquals(written, sound.size());
        assertEquals(progress, seek.getProgress());
    }

    @Test
    public void unknownIdFinishes() throws Exception {
        // One past the id just saved, which no record has.
        open(save(3) + 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void seekWhileSoundIsBeingWrittenMovesTheSound() throws Exception {
        open(save(21));
        // A count of one holds the first write inside the listener until the test counts down.
        release = new CountDownLatch(1);
        click(R.id.iv_play);
        until(() -> sound.size() == 1);
        // The seek happens while the first chunk's write is still blocked.
        activity.onProgressChanged(seek, 12, true);
        release.countDown();
        until(() -> sound.size() >= 2);
        // Byte 13 is sample 12, so the write after the held one follows the new position.
        assertEquals(13, (int) sound.get(1));
    }

    @Test
    public void playingStopsAtTheEndAndStartsAgainFromTheStart() throws Exception {
        // Five samples have indices 0 to 4, so playing from 3 ends at progress 4.
        open(save(5));
        activity.onProgressChanged(seek, 3, true);
        click(R.id.iv_play);
        until(() -> seek.getProgress() == 4);
        // Clearing makes the first entry after the second click come from the replay.
        sound.clear();
        click(R.id.iv_play);
        until(() -> !sound.isEmpty());
        // Byte 1 is sample 0, so play after the end starts over from the first sample.
        assertEquals(1, (int) sound.get(0));
    }
}
