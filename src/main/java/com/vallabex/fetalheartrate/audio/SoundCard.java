/*
 * Plays 16-bit mono PCM through an AudioTrack in stream mode and can copy what is played into a
 * file. A producer calls WriteAudioData8kHz once per frame, which copies the frame into a six-slot
 * ring and releases one semaphore permit. A dedicated player thread takes one permit per window,
 * converts the ring to bytes and writes the current window to the track. While recording, it also
 * appends the bytes it wrote to the open stream. The player's file write, startRecord and
 * stopRecord share the instance lock, and close ends the loop, joins the thread and then releases
 * the track and stops recording.
 */
package com.vallabex.fetalheartrate.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.vallabex.fetalheartrate.util.Util;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;

@SuppressLint("NewApi")
public class SoundCard {

	private static final String TAG=SoundCard.class.getSimpleName();
    private final int mFrequency;
    private final int mFreDiff;
    private final int mBufferLen;
    private final int mTimesPerFrame;

    // The follow variables are used for player
    private int mDatasPerFrame;
    private int mPlayBufFramesPerWindow;
    private int mPlayBufWindows;
    private int mPlayIndex;
    private short[] mPlayBuf;
    private byte[] mByteArray;
    private AudioTrack mAudioTrack;

    private boolean mPlaySYC;
    private volatile boolean mPlaying;

    private final Semaphore mSemaphore;
    private final Thread mPlayerThread;
    private int mWriteIndex;

    private boolean mRecording = false;
    private DataOutputStream mDOS;
    private FileOutputStream mFOS;
    
    private int mPerFrameLastData = 0;
    private boolean mPaused = false;

    /**
     * Samples per frame must equal frequency / 20, so frequency / originalFrequency * 100 has to
     * match it. For example, 8000 Hz from an original 2000 Hz gives 4 * 100 = 400 both ways.
     */
    public SoundCard(int frequency, int originalFrequency) {
        mTimesPerFrame = 50;

        mFrequency = frequency;

        // Integer division, so 8000 over 2000 gives 4. An originalFrequency of zero throws
        // ArithmeticException here.
        mFreDiff = mFrequency / originalFrequency;
        mBufferLen = mFreDiff * 100;

        // Must come after mBufferLen is set, since Initial compares against it, and before the
        // player thread starts, since the thread uses the track and buffers it creates.
        Initial();

        ResetPlaySYC();

        mPlaySYC = false;

        // Starts with no permits, so the player blocks until the first frame is written.
        mSemaphore = new Semaphore(0);
        mPlaying = true;

        // The semaphore and mPlaying are set first because the thread reads both as soon as it
        // runs.
        mPlayerThread = new Thread(new AudioPlayer());
        mPlayerThread.start();

    }

    private void Initial() {
        // One frame is 1/20 s of samples, so 8000 Hz gives 400.
        mDatasPerFrame = mFrequency / 20;

        if (mBufferLen != mDatasPerFrame)
            throw new IllegalArgumentException("condition is broken!");

        mPlayBufWindows = 6;
        mPlayBufFramesPerWindow = 1;

        mPlayIndex = 0;
        mWriteIndex = 0;

        // Six one-frame windows form a ring. At 400 samples per frame that is 2400 shorts, or 4800
        // bytes as 16-bit PCM. The track's buffer holds one window, given in bytes.
        int playBufSize = mPlayBufWindows * mDatasPerFrame * mPlayBufFramesPerWindow;
        mPlayBuf = new short[playBufSize];
        mByteArray = new byte[playBufSize * 2];

        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mFrequency, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mDatasPerFrame * mPlayBufFramesPerWindow * 2,
                AudioTrack.MODE_STREAM);
    }

    /**
     * Puts the writer and player back at slot 0 and clears sync, so the next writes refill the
     * ring from its start.
     */
    public void ResetPlaySYC() {
        mPlaySYC = false;
        mWriteIndex = 0;
        mPlayIndex = 0;
    }

    /**
     * Wakes the player thread if it waits for a window and waits for it to stop the track before
     * the track is released.
     */
    public void close() {
        mPlaying = false;
        mSemaphore.release();
        try {
            mPlayerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (null != mAudioTrack) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
        
        // Recording is closed only after the player thread has ended, so no later window can be
        // appended.
        stopRecord();
    }
    
    public void setPause(boolean val) {
    		mPaused = val;
    }
    
    public synchronized void startRecord(String filepath) {
    		try {
    			// FileOutputStream truncates an existing file, so each recording starts empty. If
    			// opening fails, mRecording keeps its previous value.
    			File file = new File(filepath);
    			if (!file.exists()) {
    				boolean ret = file.createNewFile();
    				Log.e(TAG, "newFile:" + ret);
    			}
    			
    			mFOS = new FileOutputStream(file);
    			mDOS = new DataOutputStream(new BufferedOutputStream(mFOS));
    			// Set only once the file is open.
    			mRecording = true;
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    }
    
    /**
     * Synchronized with the player thread's write, so the stream is never closed under it.
     */
    public synchronized void stopRecord() {
    		mRecording = false;
    		
    		// Closing the DataOutputStream flushes buffered bytes and also closes the
    		// FileOutputStream it wraps.
    		if (null != mDOS) {
    			try {
				mDOS.close();
				mDOS = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
    		}
    		
    		if (null != mFOS) {
    			try {
				mFOS.close();
				mFOS = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
    		}
    }

    public void WriteAudioData8kHz(short[] data, int scale_factor) {
        // Copies exactly 400 samples into slot mWriteIndex, so data needs at least 400 elements.
        // At 400 samples per frame, slot 3 starts at sample 1200.
        System.arraycopy(data, 0, mPlayBuf, mWriteIndex * mDatasPerFrame, 400);

        mWriteIndex++;
        // Wraps after the sixth slot: 5 becomes 6, which resets to 0.
        if (mWriteIndex >= mPlayBufWindows * mPlayBufFramesPerWindow)
            mWriteIndex = 0;

        // With one frame per window this is true on every call, so each frame adds one permit.
        if (mWriteIndex % mPlayBufFramesPerWindow == 0)
            mSemaphore.release();

        // Only once after a reset, when slots 0 and 1 have been filled, does it send the player
        // back to slot 0.
        if (!mPlaySYC && mWriteIndex == 2) {
            mPlayIndex = 0;
            mPlaySYC = true;
        }
    }

    class AudioPlayer implements Runnable {
        @Override
        public void run() {
            try {
                mAudioTrack.play();

                while (mPlaying) {
                		// Pausing does not take permits, so frames written meanwhile build up and
                		// are played after resuming.
                		if (mPaused) {
                			Thread.sleep(25);
                		} else {
				        mSemaphore.acquire();
				
				        // For window 2 at 400 samples: startPos 800, byte offset 1600, length 800
				        // bytes.
				        int len = mDatasPerFrame * mPlayBufFramesPerWindow;
				        int startPos = mPlayIndex * len;
				        
				        // Converts the whole ring every time, not only the window about to be
				        // written.
				        Util.toByteArray(mPlayBuf, mByteArray);
				        // In stream mode this blocks until the bytes are queued and returns how
				        // many were written.
				        int byteWriteNum = mAudioTrack.write(mByteArray, startPos * 2, len * 2);
				        
				        // A negative count is the track's error code; nothing was played to record.
				        synchronized (SoundCard.this) {
				        		if(mRecording && (null != mDOS) && byteWriteNum > 0) {
				        			mDOS.write(mByteArray, startPos * 2, byteWriteNum);
				        		}
				        }
				
				        mPlayIndex = mPlayIndex + 1;
				        if (mPlayIndex >= mPlayBufWindows)
				        	mPlayIndex = 0;
                		}
                }
                
                mAudioTrack.stop();
                mAudioTrack.release();
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
