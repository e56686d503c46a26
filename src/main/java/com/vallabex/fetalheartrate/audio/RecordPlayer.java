/*
 * Captures mono 16-bit microphone audio on a background thread, gathers it into 4000-sample blocks
 * and hands each full block to JNI.CalcFHR. The int result goes to the listener on the audio
 * thread. The output array CalcFHR fills is appended to a PCM file while recording is on. start
 * and close own the thread, and pause or a null listener makes it idle. startRecord, stopRecord
 * and savePCMFile synchronize on this object, so the file stream is opened, written and closed
 * under one lock.
 */
package com.vallabex.fetalheartrate.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.elnetia.JNI;
import com.vallabex.fetalheartrate.util.Util;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>
 * 音频录制与胎心率计算
 */

public class RecordPlayer {

    private final int CHUNK_SIZE = 1000;
    private static final String TAG = "RecordPlayer";
    /**
     * Starts true, so the thread reads nothing until pause(false) is called.
     */
    private boolean mPaused = true;
    private AudioThread mAudioThread;
    private FileOutputStream mFOS;
    private DataOutputStream mDOS;
    /**
     * Volatile because close sets it from the caller's thread while the audio loop polls it.
     */
    private volatile boolean mThreadRunning = false;
    private final short[] mBuffer = new short[CHUNK_SIZE * 4];
    private final short[] mFhrBuffer = new short[CHUNK_SIZE * 4];


    /**
     * Two bytes per sample, enough for one 4000-sample block.
     */
    private final byte[] mByteArray = new byte[CHUNK_SIZE * 2 * 4];//总字节数
    private final short[] mBufferFilter = new short[CHUNK_SIZE * 4];
    /**
     * Next free slot in mFhrBuffer; the count carries over between reads of any size. Example:
     * reads of 1500 samples reach 4000 during the third read, which processes the block and puts
     * its last 500 samples at the start of the next one.
     */
    private int mFhrBufferIndex = 0;
    private FHRListener mFHRListener;


    public interface FHRListener {
        void onFhrCalculated(int fhr);
    }

    /**
     * The callback runs on the audio thread, so a listener that touches views has to post to the
     * UI thread itself.
     */
    public void setFhrListener(FHRListener listener) {
        mFHRListener = listener;
    }

    /**
     * The flag is set before the thread starts so its loop does not exit on the first check.
     */
    public void start() {
        mThreadRunning = true;
        mAudioThread = new AudioThread();
        mAudioThread.start();
    }

    /**
     * Requires a prior start, since mAudioThread is dereferenced; join returns once the loop sees
     * the flag, which can take up to one blocking read or one 30 ms sleep.
     */
    public void close() {
        mThreadRunning = false;
        try {
            mAudioThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mAudioThread = null;
    }

    public void pause(boolean pause) {
        mPaused = pause;
    }

    private class AudioThread extends Thread {

        @Override
        public void run() {
            // 8000 samples per second; the last argument is the buffer size in bytes.
            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, CHUNK_SIZE);
            try {
                // If recording cannot start, the recorder is released and the thread ends while
                // mThreadRunning stays true.
                recorder.startRecording();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                recorder.release();
                return;
            }
            while (mThreadRunning) {
                // Checked on every pass, so pausing or clearing the listener takes effect between
                // reads.
                if (mPaused || mFHRListener == null) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                        break;
                    }
                    continue;
                }
                // Blocks until data arrives; a negative error code makes the loop below process
                // nothing.
                int read = recorder.read(mBuffer, 0, mBuffer.length);
                for (int i = 0; i < read; i++) {
                    mFhrBuffer[mFhrBufferIndex] = mBuffer[i];
                    mFhrBufferIndex++;
                    if (mFhrBufferIndex >= CHUNK_SIZE * 4) {
                        mFhrBufferIndex = 0;
                        // CalcFHR writes its output into mBufferFilter; that output is saved
                        // before the listener receives the rate.
                        int fhr = JNI.CalcFHR(mFhrBuffer, mBufferFilter);
                        savePCMFile(mBufferFilter, mBufferFilter.length);
                        mFHRListener.onFhrCalculated(fhr);
                    }
                }
            }
            // Runs once the loop ends, whether by close or by an interrupt during the idle sleep.
            try {
                recorder.stop();
                recorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Read by savePCMFile on the audio thread and written by startRecord and stopRecord, always
     * under this object's lock.
     */
    private boolean mRecording = false;

    /**
     * If opening the file throws, mRecording keeps its previous value and the exception is only
     * printed.
     */
    public synchronized void startRecord(String filename) {
        try {
            File file = new File(filename);
            if (!file.exists()) {
                boolean newFile = file.createNewFile();
                Log.d(TAG, "create new audio recording file:" + newFile);
            }
            mFOS = new FileOutputStream(file);
            mDOS = new DataOutputStream(new BufferedOutputStream(mFOS));
            // Set only once the file is open. An existing file is overwritten from the start.
            mRecording = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with savePCMFile on the audio thread, so the stream is never closed under it.
     */
    public synchronized void stopRecord() {
        mRecording = false;

        // Closing the DataOutputStream flushes its buffered bytes first; mFOS is then closed as a
        // separate step.
        if (mDOS != null) {
            try {
                mDOS.close();
                mDOS = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mFOS != null) {
            try {
                mFOS.close();
                mFOS = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    Filter m_HP1 = new Filter();
    Filter m_HP2 = new Filter();
    Filter m_HP3 = new Filter();
    Filter m_HP4 = new Filter();
    Filter m_LP1 = new Filter();
    Filter m_LP2 = new Filter();
    Filter m_LP3 = new Filter();
    Filter m_LP4 = new Filter();



    /**
     * Per-sample chain: two sections with numerator 1, -2, 1 and two with 1, 2, 1, then full-wave
     * rectification with a gain of 3, then the same four-section arrangement again. Rectifying
     * folds negative swings up, which puts energy at twice a tone's frequency. Filter state
     * persists in the fields, and both arrays need at least len entries.
     */
    void AudioDataFreDouble(short[] arrIn, short[] arrOut, int len)//array input,array output
    {
        int i, temp;
        for (i = 0; i < len; i++) {
            temp = m_HP1.IIR(arrIn[i], 1, -2, 1, -1.9006465638071275, 0.9139129336915337, 0.9536398743746652);
            temp = m_HP2.IIR(temp, 1, -2, 1, -1.7915876967777842, 0.8040928439831628, 0.8989201351902367);

            temp = m_LP1.IIR(temp, 1, 2, 1, -1.1130298541633479, 0.5740619150839548, 0.11525801523015171);
            temp = Math.abs(m_LP2.IIR(temp, 1, 2, 1, -0.8553979327751702, 0.20971535775655475, 0.08857935624534613) * 3);

            temp = m_HP3.IIR(temp, 1, -2, 1, -1.825297781912015, 0.861057479534746, 0.9215888153616902);
            temp = m_HP4.IIR(temp, 1, -2, 1, -1.662009959637885, 0.6945706597009516, 0.8391451548347091);
            temp = m_LP3.IIR(temp, 1, 2, 1, -0.5654500738938071, 0.47759225007251715, 0.22803554404467752);
            temp = m_LP4.IIR(temp, 1, 2, 1, -0.4129187044810217, 0.07900857355927178, 0.16652246726956252);

            // Clamped to ±32760 before the cast so out-of-range values saturate rather than wrap.
            if (temp < -32760) {
                temp = -32760;
                arrOut[i] = (short) temp;
            } else if (temp > 32760) {
                temp = 32760;
                arrOut[i] = (short) temp;
            } else    //output filtered data
            {
                arrOut[i] = (short) temp;
            }
        }
    }


    // Save the PCM data to the file path.
    private synchronized void savePCMFile(short[] buf, int size) {
        // Does nothing unless recording. size counts samples and is written as size*2 bytes, so it
        // must stay at or below 4000 to fit mByteArray.
        if (!mRecording || mDOS == null) {
            return;
        }
        try {
            Util.toByteArray(buf, mByteArray);
            mDOS.write(mByteArray, 0, size * 2);
        } catch (IOException e) {
            // A failed write is logged and that block is dropped; recording stays on for the next
            // block.
            Log.e(TAG, "Failed to write PCM data to file!");
        }
    }
}
