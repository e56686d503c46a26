/*
 * Loads one record by the id in its intent, shows it in the monitor view in history mode, and
 * plays its sound in step with the trace. The view reports the sample under its baseline through
 * onFhrChanged, which keeps mIndex, the seek bar and the time labels in step. Touches on the view
 * and seek bar drags move that position and call seekAudio so the sound follows. PlayTask runs on
 * its own thread, reading one sample's block of 16-bit mono PCM at 8000 Hz into a streaming
 * AudioTrack, never more than one sample ahead of the trace.
 */
package com.vallabex.fetalheartrate.ui.activity;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.db.HistoryBean;
import com.vallabex.fetalheartrate.db.HistoryDB;
import com.vallabex.fetalheartrate.ui.BaseActivity;
import com.vallabex.fetalheartrate.ui.monitorView.FHRMonitorView;
import com.vallabex.fetalheartrate.ui.monitorView.OnFhrListener;
import com.vallabex.fetalheartrate.ui.monitorView.TouchEventListener;
import com.vallabex.fetalheartrate.util.Util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows one saved record: its trace in history mode and its sound, played with the trace. The
 * sample under the baseline is the playing position; each sample has 0.5 s of sound.
 */
public class HistoryActivity extends BaseActivity implements OnFhrListener, TouchEventListener,
        SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "HistoryActivity";
    public static final String EXTRA_ID = "history_id";
    private static final int SAMPLE_RATE = 8000;
    /**
     * Bytes of sound per sample: 2 bytes × 8000 samples per second × DATA_INTERVAL_MS / 1000. At
     * 500 ms per sample this is 8000 bytes.
     */
    private static final int BYTES_PER_SAMPLE = 2 * SAMPLE_RATE * FHRMonitorView.DATA_INTERVAL_MS / 1000;

    @BindView(R.id.monitorView)
    FHRMonitorView mMonitorView;
    @BindView(R.id.sk_progress)
    SeekBar mSeekBar;
    @BindView(R.id.iv_play)
    ImageView iv_Play;
    @BindView(R.id.tv_FHR)
    TextView tv_FHR;
    @BindView(R.id.tv_quickening_num)
    TextView tv_QuickeningNum;
    @BindView(R.id.tv_monitor_time)
    TextView tv_MonitorTime;
    @BindView(R.id.tv_time)
    TextView tv_RecordTime;
    @BindView(R.id.tv_nowTime)
    TextView tv_CurrentTime;
    @BindView(R.id.tv_allTime)
    TextView tv_TotalTime;

    private HistoryBean mHistory;
    /**
     * Index of the last sample, or 0 for an empty record. It is the seek bar's maximum and the
     * point where playing stops.
     */
    private int mLastIndex;
    /**
     * Written on the main thread by onFhrChanged and read by the play thread, which is why it is
     * volatile.
     */
    private volatile int mIndex;
    /**
     * The sample whose sound is written next. A seek sets it while the play thread may be inside
     * a write, so the thread only advances it from the value it read.
     */
    private final AtomicInteger mAudioIndex = new AtomicInteger();
    /**
     * stopPlay sets this to false to end the play thread's loop.
     */
    private volatile boolean mPlaying = false;
    private AudioTrack mAudioTrack;
    private Thread mPlayThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_history);
        super.onCreate(savedInstanceState);

        HistoryDB historyDB = new HistoryDB(this);
        // Without an id in the intent, -1 is used, and no row has that id.
        mHistory = historyDB.query(getIntent().getIntExtra(EXTRA_ID, -1));
        historyDB.close();
        if (mHistory == null) {
            // There is no such record, so the activity closes before any view is set up.
            finish();
            return;
        }
        // With 500 ms per sample, 121 samples give mLastIndex 120 and 120 × 500 = 60000 ms, shown
        // as "01:00". No samples give 0 and "00:00".
        mLastIndex = Math.max(mHistory.getFhrData().size() - 1, 0);
        String allTime = Util.formatTime((long) mLastIndex * FHRMonitorView.DATA_INTERVAL_MS);
        tv_RecordTime.setText(mHistory.getTime());
        tv_MonitorTime.setText(allTime);
        tv_TotalTime.setText(allTime);
        tv_CurrentTime.setText(Util.formatTime(0));
        mSeekBar.setMax(mLastIndex);
        mSeekBar.setOnSeekBarChangeListener(this);

        mMonitorView.startHistoryMode();
        mMonitorView.setFHRListener(this);
        mMonitorView.setTouchEventListener(this);
        // The view clears its trace when its surface is created, so the record is added after it.
        mMonitorView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mMonitorView.addData(mHistory.getFhrData());
                // The count is read only after the samples are in the view.
                tv_QuickeningNum.setText(String.valueOf(mMonitorView.getQuickeningNum()));
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    @Override
    protected void onPause() {
        // Playing stops when the activity leaves the foreground and starts again only from the
        // play button.
        stopPlay();
        super.onPause();
    }

    @OnClick({R.id.iv_play, R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play:
                if (mPlaying) {
                    stopPlay();
                } else {
                    startPlay();
                }
                break;
            case R.id.iv_back:
                stopPlay();
                finish();
                break;
        }
    }

    @Override
    public void onFhrChanged(int index, int fhr) {
        mIndex = index;
        // Values of 30 or less are shown as blank.
        tv_FHR.setText(fhr > 30 ? String.valueOf(fhr) : "");
        // A progress set from code reaches onProgressChanged with fromUser false, so it does not
        // seek the sound again.
        mSeekBar.setProgress(index);
        tv_CurrentTime.setText(Util.formatTime((long) index * FHRMonitorView.DATA_INTERVAL_MS));
        // Playing stops at the last sample. A later start then begins again from 0 (see
        // startPlay).
        if (mPlaying && index >= mLastIndex) {
            stopPlay();
        }
    }

    @Override
    public void onTouchDown() {
        // Auto playing stays off while a finger is on the view. onTouchUp turns it back on only if
        // sound is playing.
        mMonitorView.setAutoPlaying(false);
    }

    @Override
    public void onTouchUp() {
        // The sound resumes from mIndex, the last position the view reported.
        seekAudio(mIndex);
        mMonitorView.setAutoPlaying(mPlaying);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags move the trace and the sound. Changes made by onFhrChanged arrive
            // here with fromUser false.
            mMonitorView.setIndex(progress);
            seekAudio(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void startPlay() {
        // At or past the last sample, playing restarts from the first one.
        if (mIndex >= mLastIndex) {
            mMonitorView.setIndex(0);
            mIndex = 0;
        }
        // The sound starts at the trace's current sample.
        mAudioIndex.set(mIndex);
        // The track's buffer is sized to one sample's sound.
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, BYTES_PER_SAMPLE, AudioTrack.MODE_STREAM);
        mAudioTrack.play();
        // mPlaying is set before the thread starts because the thread's loop exits at once while
        // it is false.
        mPlaying = true;
        mPlayThread = new Thread(new PlayTask());
        mPlayThread.start();
        mMonitorView.setAutoPlaying(true);
        iv_Play.setImageResource(R.drawable.ic_pause);
    }

    private void stopPlay() {
        // Called from onPause, from the back button and at the end of the trace, so a second call
        // must do nothing.
        if (!mPlaying) return;
        mPlaying = false;
        mMonitorView.setAutoPlaying(false);
        try {
            // Waits for the loop to see mPlaying false and return, so no write reaches the track
            // after it is released.
            mPlayThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mAudioTrack.stop();
        mAudioTrack.release();
        mAudioTrack = null;
        iv_Play.setImageResource(R.drawable.ic_play);
    }

    /**
     * Drops the sound queued so far, so that playing goes on from index.
     */
    private void seekAudio(int index) {
        // A write in flight will then fail its compareAndSet, so this index is not overwritten.
        mAudioIndex.set(index);
        if (mPlaying) {
            // flush only drops queued sound while the track is paused or stopped, so the track is
            // paused first. play then continues with whatever the thread writes next.
            mAudioTrack.pause();
            mAudioTrack.flush();
            mAudioTrack.play();
        }
    }

    /**
     * Writes the sound of each sample once the trace has come within one sample of it.
     */
    private class PlayTask implements Runnable {
        @Override
        public void run() {
            byte[] buffer = new byte[BYTES_PER_SAMPLE];
            try (RandomAccessFile file = new RandomAccessFile(mHistory.getAudioFile(), "r")) {
                while (mPlaying) {
                    // The index is read once, so the compareAndSet below advances it only if no
                    // seek changed it meanwhile.
                    int index = mAudioIndex.get();
                    int read = -1;
                    // The thread waits while the sound would be more than one sample ahead of the
                    // trace.
                    if (index <= mIndex + 1) {
                        // Sample i's sound starts at byte i × BYTES_PER_SAMPLE of the file.
                        file.seek((long) index * BYTES_PER_SAMPLE);
                        // read is -1 at or past the end of the file. The thread then sleeps until
                        // it is stopped or a seek moves it back.
                        read = file.read(buffer);
                    }
                    if (read > 0) {
                        mAudioTrack.write(buffer, 0, read);
                        // If a seek changed mAudioIndex during the write, the seek's value stands.
                        mAudioIndex.compareAndSet(index, index + 1);
                    } else {
                        // Checks again every 20 ms while it waits for the trace or sits at the end
                        // of the file.
                        Thread.sleep(20);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // A missing or unreadable sound file ends only this thread. The trace still moves
                // and stopPlay still joins the thread normally.
                Log.e(TAG, "playing " + mHistory.getAudioFile(), e);
            }
        }
    }
}
