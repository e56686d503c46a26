/*
 * Drives recording and the history list in wired mode through MainActivity's MonitorLineFragment.
 * A scheduled task feeds the value of fhr into the shown trace every 10 ms, and connect toggles
 * the trace's connection. btn_switch starts or ends a record, which the tests read back from
 * HistoryDB. The list test inserts rows with save and checks order, opening and deleting through
 * rows. Because mRecording is static and the feeding task runs on its own thread, reset runs both
 * before and after each test.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.vallabex.fetalheartrate.Host;
import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.db.*;
import com.vallabex.fetalheartrate.ui.activity.HistoryActivity;
import com.vallabex.fetalheartrate.ui.activity.MainActivity;
import com.vallabex.fetalheartrate.ui.monitorView.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

import static com.vallabex.fetalheartrate.ui.activity.HistoryActivityTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordAndListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private MonitorLineFragment monitor;
    private FHRMonitorView shown;
    private ScheduledExecutorService probe;
    /**
     * Volatile because the test thread changes it while the probe thread reads it on each tick.
     */
    private volatile int fhr = 140;

    @Before
    @After
    public void reset() {
        BaseMonitorFragment.mRecording = false;
        if (probe != null) probe.shutdownNow();
        if (shown != null) Host.hideSurface(shown);
    }

    private void start() {
        // Mode 2 is the wired mode; consent and the audio permission are in place before setup()
        // builds MainActivity.
        app.getSharedPreferences("mode", 0).edit().putInt("mode", 2).commit();
        app.getSharedPreferences("PrivacyPolicy", 0).edit().putBoolean("PrivacyPolicy", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            if (f instanceof MonitorLineFragment) monitor = (MonitorLineFragment) f;
    }

    private String trace(int from) {
        // Encodes only the samples from index from to the current end, so samples added before a
        // recording began are left out.
        return enc(shown.getSaveFHR(from, shown.getFHRIndex()));
    }

    private static String enc(List<FHRData> samples) {
        StringBuilder s = new StringBuilder();
        // Gives comma-separated rates with a star after each sample marked as quickening; rates
        // 140, 150 marked, 150 give 140,150*,150.
        for (FHRData d : samples) s.append(s.length() > 0 ? "," : "").append(d.getFhr()).append(d.isQuickening() ? "*" : "");
        return s.toString();
    }

    /** Connects the trace or lets it stop, and waits past the data thread's tick. */
    private void connect(boolean connected) throws InterruptedException {
        shown.setConnect(connected);
        Host.runFor(700);
    }

    private List<HistoryBean> stored() {
        HistoryDB db = new HistoryDB(app);
        List<HistoryBean> all = db.queryAll();
        db.close();
        return all;
    }

    @Test
    public void endedRecordIsSavedWithItsSamplesAndSound() throws Exception {
        start();
        Host.showSurface(shown = monitor.monitorView);
        Host.runFor(100);
        probe = Executors.newSingleThreadScheduledExecutor();
        probe.scheduleAtFixedRate(() -> shown.addFHR(fhr), 0, 10, TimeUnit.MILLISECONDS);
        connect(true);
        until(() -> shown.getFHRIndex() >= 1);
        connect(false);
        // Index where the recording starts, so trace(first) excludes samples from the earlier
        // connection.
        int first = shown.getFHRIndex();
        // Truncated to the whole second, as the saved time has only second precision; for example,
        // 12345678 ms becomes 12345000.
        long t0 = System.currentTimeMillis() / 1000 * 1000;
        monitor.btn_switch.performClick();
        connect(true);
        fhr = 150;
        // Ending with ,150 means the change to 150 reached the trace after at least one earlier
        // sample.
        until(() -> trace(first).endsWith(",150"));
        Host.runFor(100); // past the tick that clears the mark
        monitor.btn_quickening.performClick();
        // A star followed by a comma means the sample marked as quickening has at least one sample
        // after it.
        until(() -> trace(first).contains("*,"));
        connect(false);
        String samples = trace(first);
        monitor.btn_switch.performClick();

        assertEquals(1, stored().size());
        HistoryBean saved = stored().get(0);
        // Expects only 140s, then 150s with exactly one star on a 150, then at least one more 150,
        // for example 140,140,150,150*,150.
        assertTrue(samples, samples.matches("140(,140)*(,150)+\\*(,150)+"));
        assertEquals(samples, enc(saved.getFhrData()));
        assertEquals(monitor.mAudioFileName, saved.getAudioFile());
        File audio = new File(saved.getAudioFile());
        assertEquals(app.getFilesDir(), audio.getParentFile());
        assertTrue(audio.getName().endsWith(".pcm") && audio.exists());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Formatting the parsed time must give the same string, so the saved time uses exactly
        // this pattern.
        assertEquals(saved.getTime(), format.format(format.parse(saved.getTime())));
        // Requires the record to be saved within 2 s of the second the recording was started.
        assertTrue(Math.abs(format.parse(saved.getTime()).getTime() - t0) <= 2000);
        assertEquals(app.getString(R.string.recordEnd_if_end), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheMonitorSavesTheRecord() throws Exception {
        start();
        // Starts recording, then stops the activity without pressing the switch again; the record
        // must still be saved and the flag cleared.
        monitor.btn_switch.performClick();
        main.pause().stop();
        assertFalse(BaseMonitorFragment.mRecording);
        assertEquals(1, stored().size());
        assertEquals(app.getString(R.string.recordEnd_if_leave), ShadowToast.getTextOfLatestToast());
    }

    private int save(String time) throws Exception {
        // The audio file is named after the time; createNewFile returning true proves no file of
        // that name existed.
        File audio = new File(app.getFilesDir(), time + ".pcm");
        assertTrue(audio.createNewFile());
        HistoryDB db = new HistoryDB(app);
        // Each record holds a single sample of 140 without quickening; the row id returned by
        // insert is narrowed to int.
        int id = (int) db.insert(new HistoryBean(time, Collections.singletonList(new FHRData(140, false)), audio.getPath()));
        db.close();
        return id;
    }

    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a new row view per position with no view to reuse, and reads it as date, a
            // space, time and a bar.
            View row = list.getAdapter().getView(i, null, list);
            s.append(((TextView) row.findViewById(R.id.tv_history_date)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_history_time)).getText()).append('|');
        }
        return s.toString();
    }

    @Test
    public void historyListShowsNewestFirstOpensAndDeletes() throws Exception {
        save("2026-01-01 08:00:00");
        int b = save("2026-01-02 09:30:00");
        start();
        // Inserted after the activity started, so the list shows it only if it reads the database
        // when it is shown.
        save("2026-01-03 10:45:00"); // while the list is hidden
        MainActivity activity = main.get();
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_history));
        Host.runFor(0);
        ListView list = activity.findViewById(R.id.lv_history);
        assertEquals("2026-01-03 10:45:00|2026-01-02 09:30:00|2026-01-01 08:00:00|", rows(list));

        // Position 1 is the middle record b, as the list is newest first.
        list.performItemClick(null, 1, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(b, opened.getIntExtra(HistoryActivity.EXTRA_ID, -1));

        // Long-presses b and confirms the dialog; only b's row and audio file must go, and the
        // list must drop it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.runFor(0);
        assertEquals(2, stored().size());
        for (HistoryBean h : stored()) assertNotEquals(b, h.getId());
        assertFalse(new File(app.getFilesDir(), "2026-01-02 09:30:00.pcm").exists());
        assertTrue(new File(app.getFilesDir(), "2026-01-01 08:00:00.pcm").exists());
        assertEquals("2026-01-03 10:45:00|2026-01-01 08:00:00|", rows(list));
    }
}
