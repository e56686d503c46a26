/*
 * Draws a live fetal heart rate chart on a SurfaceView: a grid from 30 to 240 bpm with a shaded
 * normal band, a minute scale and the trace. While connected, a data thread turns the latest
 * reading pushed through addFHR into one sample every 500 ms and appends it to parallel value and
 * point lists. Meanwhile a loop on a single-thread executor repaints about every 25 ms, and both
 * lists are guarded by the view's monitor. A horizontal pixel offset scrolls the trace; drags,
 * following the newest data and auto-play all change it. In history mode a baseline marks one
 * sample, reported to the OnFhrListener as the offset changes. Surface callbacks start the loops,
 * rescale and rebuild the points, and stop the loops.
 */
package com.vallabex.fetalheartrate.ui.monitorView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vallabex.fetalheartrate.MyApplication;
import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.util.Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FHRMonitorView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "MonitorSurfaceView_TAG";

    /**
     * Value the data thread records on a tick when no new reading arrived through addFHR; getYPos
     * puts it below the grid and isContinuousFHR leaves a gap around it.
     */
    public static final int DISCONNECT_FLAG = -1;
    /**
     * Marker value filling a break inserted by setBreakType; getSaveFHR stops copying at the first
     * one.
     */
    private static final int LEAVE_FLAG = -2;
    /**
     * One sample per 500 ms, so 60 samples fill one 30 s x column and 120 fill a minute.
     */
    public static final int DATA_INTERVAL_MS = 500;

    /**
     * Plot width in x columns of half a minute each, so one screen holds 3.25 minutes.
     */
    private static final float XSCALE_NUM = 6.5f;
    private static final float MINUTES_PER_SCREEN = XSCALE_NUM / 2.00f;
    /**
     * Minutes from the left axis to the history baseline: 1.5 min, three columns.
     */
    private static final float X_BASELINE_POS = 1.5f;

    private static final int XSCALES_PER_MINUTE = 2;
    /**
     * Every third horizontal line is thick and labelled, so one every 30 bpm.
     */
    private static final int BIG_BPM_SCALE_NUM = 3;

    private static final String STATE_TEXT = "胎心率 FHR/BPM";
    private static final int STATE_SIZE = 0;
    private static final int FHR_TEXT_SIZE = 13;

    /**
     * The normal band spans rows SAFE_BAND_TOP_ROW to SAFE_BAND_TOP_ROW + SAFE_BAND_ROWS, counted
     * down from maxBPM: 240-80=160 down to 240-120=120 bpm.
     */
    private static final int SAFE_BAND_ROWS = 4;
    private static final int SAFE_BAND_TOP_ROW = 8;
    private static final int BPM_PER_YSCALE = 10;

    /**
     * Milliseconds after a finger lift before the data thread scrolls back to the newest data.
     */
    private static final int AUTO_MOVE_TIME = 3000;
    private static final int MAX_DIVIDE = 30;
    /**
     * Sleep in ms between drawing passes and before either loop starts.
     */
    private static final long INIT_TIME = 25;

    private SurfaceHolder mSurfaceHolder;

    private volatile boolean mRunning;

    private ExecutorService mExecutor;
    private Handler mHandler;

    /**
     * Index i of both lists is the same sample: points hold pixel positions valid for the current
     * surface size, values hold the raw readings the points are rebuilt from.
     */
    private ArrayList<FHRPoint> mFHRPoints = new ArrayList<FHRPoint>();
    private ArrayList<FHRData> mFHRValues = new ArrayList<FHRData>();
    private float mPixelsPerYScale;
    private float mPixelsPerXScale;
    /**
     * Pixels per sample: one column divided by its 60 samples.
     */
    private float mPixelsPerPoint;
    private static final int minBPM = 30;
    private static final int maxBPM = 240;
    /**
     * 21 rows of 10 bpm between 30 and 240.
     */
    private static final int YSCALE_NUM = (maxBPM - minBPM) / BPM_PER_YSCALE;

    private DrawingThread mDrawThread;
    private DataThread mDataThread;

    private Paint thinLine;
    private Paint thickLine;
    private Paint baseLine;
    private Paint startPaint;
    private Paint fhrLine;
    private Paint safeFHRPaint;
    private Paint fhrText;
    private Paint minuteText;
    private Paint defaultPaint;

    private float startX, startY;
    private float stopX, stopY;
    /**
     * Band kept under the grid for the minute labels, whose baseline is the view's bottom edge.
     */
    private float min_scale_height;

    private float mTouchDownXPos;
    private float mTouchXPos;
    /**
     * Pixels added to every stored x when drawing; 0 puts sample 0 on the left axis, negative
     * values scroll older data off to the left.
     */
    private float mCurrentXOffset;
    /**
     * Offset at the last finger lift, the base a new drag is added to.
     */
    private float mPrevXOffset;
    private float mXBaselinePos;
    /**
     * Time of the last finger lift, or 0 while the view follows the newest data.
     */
    private long mTouchUpTime;

    private boolean mHistoryMode = false;
    private OnFhrListener mFHRListener;
    private TouchEventListener mTouchEventListener;

    public void setFHRListener(OnFhrListener l) {
        mFHRListener = l;
    }

    public void setTouchEventListener(TouchEventListener eventListener) {
        mTouchEventListener = eventListener;
    }

    /**
     * Pixel width of the whole trace, used to clamp drags.
     */
    private synchronized float getFHRCurveWidth() {
        return mFHRPoints.size() * mPixelsPerPoint;
    }

    /**
     * Break marker samples are never flagged, so only real samples count.
     */
    public int getQuickeningNum() {
        int num = 0;
        synchronized (this) {
            for (FHRPoint point : mFHRPoints) {
                if (point.isQuickening()) {
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * Neighbours are joined only when they differ by less than 30 bpm: 140 to 169 is drawn, while
     * 140 to 170 or to any flag value leaves a gap.
     */
    private static boolean isContinuousFHR(int fhr1, int fhr2) {
        return Math.abs(fhr1 - fhr2) < 30;
    }

    /**
     * x positions start at index 0 of fhrValues, so the list lines up with later samples only when
     * the trace is empty, as surfaceChanged leaves it; the monitor is reentrant, so surfaceChanged
     * can call this while holding it.
     */
    public void addData(@NonNull List<FHRData> fhrValues) {
        synchronized (this) {
            for (int i = 0; i < fhrValues.size(); i++) {
                FHRData value = fhrValues.get(i);
                int fhr = value.getFhr();
                mFHRPoints.add(new FHRPoint(
                        getXPos(i),
                        getYPos(fhr),
                        value.isQuickening()));
            }
            mFHRValues.addAll(fhrValues);
        }
    }

    /**
     * Milliseconds from sample position to the newest one: with 121 samples, position 1 gives 500
     * × 119 = 59500.
     */
    public long getRecordingTime(int position) {
        if (mFHRValues.size() <= 0) {
            return 0;
        }
        return DATA_INTERVAL_MS * (mFHRValues.size() - 1 - position);
    }

    /**
     * Index of the newest sample, -1 when the trace is empty.
     */
    public synchronized int getFHRIndex() {
        return mFHRPoints.size() - 1;
    }

    /**
     * Copies samples startIndex to endIndex inclusive, with a negative start taken as 0, and stops
     * before the first break marker, so a range crossing a setBreakType gap returns only the part
     * before it; empty when there are fewer than two samples or start passes end.
     */
    public ArrayList<FHRData> getSaveFHR(int startIndex, int endIndex) {
        ArrayList<FHRData> tempFHR = new ArrayList<>();
        if (startIndex < 0) {
            startIndex = 0;
        }
        if (mFHRValues.size() <= 1 || startIndex > endIndex) {
            return tempFHR;
        }
        for (int i = startIndex; i <= endIndex; i++) {
            FHRData fhrData = mFHRValues.get(i);
            if (fhrData.getFhr() == LEAVE_FLAG) {
                return tempFHR;
            }
            tempFHR.add(fhrData);
        }
        return tempFHR;
    }

    /**
     * Label drawn beside a break start line, read from the application context's resources once
     * when the class loads.
     */
    private static final String START_FLAG_TEXT = MyApplication.context.getResources().getString(R.string.start_flag);

    public FHRMonitorView(Context context) {
        super(context);
        initView();
    }

    public FHRMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FHRMonitorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Shared by all three constructors: registers for surface callbacks, binds mHandler to the
     * main looper for runOnUiThread and sizes the paints.
     */
    private void initView() {
        mDrawThread = new DrawingThread();
        mSurfaceHolder = this.getHolder();
        mSurfaceHolder.addCallback(this);
        mHandler = new Handler(Looper.getMainLooper());
        /* 画笔准备工作 */
        thinLine = MyPaint.getThinLine();
        thickLine = MyPaint.getThickLine();
        baseLine = MyPaint.getBaseLine();
        startPaint = MyPaint.getStartPaint();
        startPaint.setTextSize(Util.dp2px(FHR_TEXT_SIZE));
        fhrLine = MyPaint.getFHRLine();
        safeFHRPaint = MyPaint.getSafeFHRPaint();
        fhrText = MyPaint.getFHRText();
        fhrText.setTextSize(Util.dp2px(FHR_TEXT_SIZE));
        minuteText = MyPaint.getMinuteText();
        minuteText.setTextSize(Util.dp2px(FHR_TEXT_SIZE + 3));
        defaultPaint = new Paint();
        /* 坐标起始位置 */
        startX = Util.dp2px(FHR_TEXT_SIZE) * 2;
        startY = Util.dp2px(STATE_SIZE);
        startY += Util.dp2px(FHR_TEXT_SIZE) / 2f;
        min_scale_height = Util.dp2px(20);

        this.setFocusableInTouchMode(true);
        // 设置屏幕常亮
        this.setKeepScreenOn(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface starts with an empty trace. mDrawThread is reused only as a Runnable,
        // while DataThread is created anew each time, since a started Thread cannot be started
        // again.
        mFHRPoints.clear();
        mFHRValues.clear();
        mRunning = true;
        // The drawing loop runs on a single executor thread rather than being started as its own
        // thread; each surface has its own executor, shut down when the surface is destroyed.
        mExecutor = Executors.newSingleThreadExecutor();
        mExecutor.execute(mDrawThread);
        mDataThread = new DataThread();
        mDataThread.start();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.e(TAG, "FHRMonitorView      surfaceChanged()----------- ");
        // The grid fills the height less the top margin and the minute band, split into 21 rows;
        // the width right of the axis is split into 6.5 columns of 60 samples.
        mPixelsPerYScale = (height - min_scale_height - startY) / YSCALE_NUM;
        mPixelsPerXScale = (width - startX) / XSCALE_NUM;
        mPixelsPerPoint = mPixelsPerXScale / (60.0f);

        // E.g. with 130 px columns the baseline sits 390 px right of the axis.
        mXBaselinePos = mPixelsPerXScale * (X_BASELINE_POS * XSCALES_PER_MINUTE);

        stopX = width;
        stopY = startY + mPixelsPerYScale * YSCALE_NUM;

        // In history mode a resized view starts with sample 0 under the baseline.
        if (mHistoryMode) {
            mPrevXOffset = mXBaselinePos;
            setCurrentXOffset(mPrevXOffset);
        }
        // Pixel positions depend on the surface size, so points are rebuilt from the stored
        // values, under the lock the data thread adds samples with.
        synchronized (this) {
            List<FHRData> tmpList = new ArrayList<FHRData>();
            tmpList.addAll(mFHRValues);
            mFHRValues.clear();
            mFHRPoints.clear();
            addData(tmpList);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ends both loops and waits for them; the data thread stops after its current tick.
        mRunning = false;
        mExecutor.shutdown();
        try {
            mExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            mDataThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    /**
     * Exceptions are logged so one failed frame does not end the drawing loop; the canvas is
     * posted only when it was locked.
     */
    private void drawSelf() {
        Canvas canvas = null;
        try {
            canvas = mSurfaceHolder.lockCanvas();
            if (canvas != null)
                drawContents(canvas);
        } catch (Exception e) {
            Log.e(TAG, "exception happens in drawSelf() function: ", e);
        } finally {
            if (canvas != null) {
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }

        }
    }

    private void drawContents(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        drawCoordinates(canvas);
        drawFHRLine(canvas);
    }

    private void drawCoordinates(Canvas canvas) {
        // 正常值范围内色带
        canvas.drawRect(startX, startY + SAFE_BAND_TOP_ROW * mPixelsPerYScale,
                stopX, startY + (SAFE_BAND_TOP_ROW + SAFE_BAND_ROWS) * mPixelsPerYScale, safeFHRPaint);
        float fhrTextPaddingTop = Util.dp2px(12) / 2f;
        float fhrTextPaddingRight = Util.dp2px(2);
        // 22 lines from 240 at the top to 30 at the bottom; i divisible by 3 gives the thick
        // labelled ones 240, 210, and so on down to 30.
        for (int i = 0; i <= YSCALE_NUM; ++i) {
            if (i % BIG_BPM_SCALE_NUM == 0) {
                String number = String.valueOf(maxBPM - i * BPM_PER_YSCALE);

                canvas.drawText(number, startX -fhrTextPaddingRight, startY + mPixelsPerYScale * i + fhrTextPaddingTop, fhrText);
                canvas.drawLine(startX, startY + i * mPixelsPerYScale, stopX, startY + i * mPixelsPerYScale, thickLine);
            } else {
                canvas.drawLine(startX, startY + i * mPixelsPerYScale, stopX, startY + i * mPixelsPerYScale, thinLine);
            }
        }
        canvas.drawLine(startX, startY, startX, stopY, thickLine);

        float minX;
        Paint paint;
        float maxX;

        int i = 0;
        minX = 0;
        // Lines left of sample 0's column, drawn only while the offset is not negative, stepping
        // one column left until reaching the axis; e.g. offset 390 with 130 px columns draws four
        // lines, and offset 0 draws just the axis.
        while (minX >= -mCurrentXOffset) {
            float x = startX + mCurrentXOffset + minX;
            paint = (i % 2) == 0 ? thickLine : thinLine;
            if (x >= startX && x <= stopX) {
                canvas.drawLine(x, startY, x, stopY, paint);
            }
            minX -= mPixelsPerXScale;
            ++i;
        }


        // From sample 0's column rightwards to the right edge, thick at whole minutes with an
        // "Nmin" label at the bottom; the 0 min label appears only in history mode, and columns
        // scrolled left of the axis are stepped through but not drawn.
        minX = 0;
        maxX = (stopX - startX - mCurrentXOffset);
        boolean isBigLine = true;
        i = 0;
        while (minX <= maxX) {
            float x = startX + mCurrentXOffset + minX;
            isBigLine = (i % XSCALES_PER_MINUTE == 0);
            int minute = i / XSCALES_PER_MINUTE;

            paint = thinLine;
            if (isBigLine) {
                if (minute != 0) {
                    canvas.drawText(minute + "min", x, this.getHeight(), minuteText);
                } else {
                    if (mHistoryMode) {
                        canvas.drawText(minute + "min", x, this.getHeight(), minuteText);
                    }
                }
                paint = thickLine;
            }
            if (x >= startX && x <= stopX) {
                canvas.drawLine(x, startY, x, stopY, paint);
            }
            minX += mPixelsPerXScale;
            ++i;
        }

        if (mHistoryMode) {
            float xPos = startX + mXBaselinePos;
            canvas.drawLine(xPos, startY, xPos, stopY, baseLine);
        }
    }

    /**
     * A segment is drawn only when both ends are inside the plot and the samples are continuous; a
     * quickening sample gets a small block on the grid bottom, and a sample with break type 1 gets
     * a vertical line with the start label.
     */
    private void drawFHRLine(Canvas canvas) {
        synchronized (this) {
            FHRPoint lastPoint;
            FHRPoint curPoint;

            if (mFHRPoints.size() > 0) {
                for (int i = 1; i < mFHRPoints.size(); ++i) {
                    lastPoint = mFHRPoints.get(i - 1);
                    curPoint = mFHRPoints.get(i);

                    final float lastX = lastPoint.getX() + mCurrentXOffset;
                    final float curX = curPoint.getX() + mCurrentXOffset;

                    // Continuity uses the raw values at the points' indexes, which relies on the
                    // two lists staying parallel.
                    final int lastFhr = mFHRValues.get(i - 1).getFhr();
                    final int curFhr = mFHRValues.get(i).getFhr();

                    if (lastX >= startX && curX <= stopX) {
                        if (isContinuousFHR(lastFhr, curFhr)) {
                            canvas.drawLine(lastX, lastPoint.getY(), curX, curPoint.getY(), fhrLine);
                        }
                    }
                    if (curPoint.isQuickening() && curX >= startX && curX <= stopX) {
                        canvas.drawRect(curX, stopY - Util.dp2px(8), curX + Util.dp2px(4), stopY, defaultPaint);
                    }
                    if (curPoint.getBreakType() == 1 && curX >= startX && curX <= stopX) {
                        canvas.drawLine(curX, startY + Util.dp2px(FHR_TEXT_SIZE), curX, stopY, startPaint);
                        canvas.drawText(START_FLAG_TEXT, curX, startY + Util.dp2px(FHR_TEXT_SIZE - 2), startPaint);
                    }
                }
            }
        }
    }

    /**
     * Repaints every 25 ms plus drawing time until mRunning is cleared; an interrupt ends the loop
     * through the catch.
     */
    private class DrawingThread extends Thread {
        @Override
        public void run() {
            try {
                sleep(INIT_TIME);
                while (mRunning) {
                    drawSelf();
                    sleep(INIT_TIME);
                }
            } catch (Exception e) {
                Log.e(TAG, "DrawingThread: ", e);
            }
        }
    }

    /**
     * Returning true keeps move and up events coming after the down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownXPos = event.getX();
                if (mTouchEventListener != null) {
                    mTouchEventListener.onTouchDown();
                }
                break;

            case MotionEvent.ACTION_UP:
                mPrevXOffset = mCurrentXOffset;
                // Starts the 3 s countdown after which the data thread returns to the newest data.
                mTouchUpTime = System.currentTimeMillis();
                if (mTouchEventListener != null) {
                    mTouchEventListener.onTouchUp();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                mTouchXPos = event.getX();
                // New offset is the offset at the last lift plus the finger's travel since it went
                // down.
                float xOffset = mPrevXOffset + (mTouchXPos - mTouchDownXPos);

                final float fhrWidth = getFHRCurveWidth();
                // In history mode the baseline stays between sample 0 and the newest sample, e.g.
                // baseline 390 and width 1000 allow offsets -610 to 390; otherwise sample 0 cannot
                // move right of the axis nor the trace end left of it.
                if (mHistoryMode) {
                    xOffset = xOffset > mXBaselinePos ? mXBaselinePos : xOffset;
                    xOffset = (xOffset + fhrWidth) < mXBaselinePos ? mXBaselinePos - fhrWidth : xOffset;
                } else {
                    xOffset = xOffset > 0 ? 0 : xOffset;
                    xOffset = (xOffset + fhrWidth) < 0 ? -fhrWidth : xOffset;
                }

                setCurrentXOffset(xOffset);
                break;

            default:
                break;
        }
        return true;
    }

    //控制mCurrentXOffset为零即恢复到原始位置
    private void initial() {
        // Also clears the drag state, so the next drag starts from offset 0.
        mTouchDownXPos = 0;
        mTouchXPos = 0;
        mPrevXOffset = 0;
        setCurrentXOffset(0);
    }

    private boolean isQuickening = false;

    /**
     * Marks the next sample the data thread takes as quickening; the data thread clears it after
     * each sample.
     */
    public void setQuickening(boolean quickening) {
        isQuickening = quickening;
    }

    /**
     * Inserts 60 LEAVE_FLAG samples (30 s) before the newest sample, moves the newest point to the
     * right of them and marks it with breakType; all 60 share one FHRData. Does nothing on an
     * empty trace.
     */
    public void setBreakType(int breakType) {
        synchronized (this) {
            if (mFHRPoints.size() <= 0) {
                return;
            }

            final int FLAG_NUM = 60;
            FHRData flagFHRData = new FHRData(LEAVE_FLAG, false);
            // Each flag is inserted at the newest point's index and takes that slot's x, so with n
            // points the flags fill slots n-1 to n+58 and the newest ends at n+59, where the next
            // step moves it.
            for (int i = 0; i < FLAG_NUM; i++) {
                mFHRValues.add(mFHRValues.size() - 1, flagFHRData);
                mFHRPoints.add(
                        getFHRIndex(),
                        new FHRPoint(getXPos(getFHRIndex()), getYPos(flagFHRData.getFhr()), flagFHRData.isQuickening()));
            }
            mFHRPoints.get(getFHRIndex()).setX(getXPos(getFHRIndex()));
            // drawFHRLine draws a start line for break type 1 on this sample; moveToNow then snaps
            // the view to the newest data.
            mFHRPoints.get(mFHRPoints.size() - 1).setBreakType(breakType);
            moveToNow();
        }
    }

    /**
     * Readings from addFHR, newest first; the data thread takes only the first each tick and drops
     * the rest.
     */
    private LinkedList<Integer> mFhrBuff = new LinkedList<>();
    private final Object mFhrLock = new Object();

    private boolean mConnected = false;
    private boolean mAutoPlaying = false;

    public void setAutoPlaying(boolean autoPlaying) {
        mAutoPlaying = autoPlaying;
    }

    public void setConnect(boolean flag) {
        mConnected = flag;
    }

    /**
     * May be called from any thread; several readings within one 500 ms tick leave only the latest
     * counted.
     */
    public void addFHR(int fhr) {
        synchronized (mFhrLock) {
            mFhrBuff.addFirst(fhr);
        }
    }

    /**
     * 30 bpm lands on the bottom grid line and 240 on the top one, 10 bpm per row; e.g. 140 bpm is
     * 11 rows above the bottom.
     */
    private float getYPos(int fhrValue) {
        return getHeight() - min_scale_height - (fhrValue - minBPM) / (float) BPM_PER_YSCALE * mPixelsPerYScale;
    }

    /**
     * Unscrolled x of a sample index: index 120 lies one minute, two columns, right of the axis.
     */
    private float getXPos(int position) {
        return startX + position * mPixelsPerPoint;
    }

    /**
     * Adds value and point in one locked step so the drawing thread never sees the lists differ in
     * length; returns the new count.
     */
    private synchronized int addFhrPoint(FHRData fhrData, FHRPoint fhrPoint) {
        mFHRValues.add(fhrData);
        mFHRPoints.add(fhrPoint);
        return mFHRPoints.size();
    }

    private synchronized int getFHRPointsSize() {
        return mFHRPoints.size();
    }

    // 120 points make one minute on the x axis
    private void moveToNow() {
        initial();

        final int displayNum = getFHRPointsSize() / 120;
        final int moveIndex = displayNum - 3;

        if (moveIndex >= 0) {
            setCurrentXOffset(-(moveIndex + 1) * (mPixelsPerPoint * 120));
        }
    }

    /**
     * Each tick of at least 500 ms, while connected, turns the latest buffered reading into a
     * sample, notifies the listener and keeps following the newest data; in auto-play it also
     * scrolls one sample.
     */
    private class DataThread extends Thread {
        int fhr;


        @Override
        public void run() {
            try {
                sleep(INIT_TIME);
                synchronized (mFhrLock) {
                    // Seeds the buffer so the first connected tick records 0 if no reading has
                    // arrived yet.
                    mFhrBuff.addFirst(0);
                }
                while (mRunning) {
                    long startTime = System.currentTimeMillis();
                    if (mConnected) {
                        synchronized (mFhrLock) {
                            fhr = mFhrBuff.getFirst();
                            mFhrBuff.clear();
                            // Left as the default, so a tick with no new reading records
                            // DISCONNECT_FLAG.
                            mFhrBuff.addFirst(DISCONNECT_FLAG);
                        }

                        float yPos = getYPos(fhr);
                        // The new point's index is one past the newest.
                        float xPos = getXPos(getFHRIndex() + 1);
                        final FHRData fhrData = new FHRData(fhr, isQuickening);
                        final FHRPoint fhrPoint = new FHRPoint(xPos, yPos, isQuickening);
                        final int fhrPointIndex = addFhrPoint(fhrData, fhrPoint);

                        if (mFHRListener != null) {
                            // Posted to the UI thread; the index is read when the task runs.
                            FHRMonitorView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    mFHRListener.onFhrChanged(getFHRIndex(), fhr);
                                }
                            });
                        }

                        setQuickening(false);

                        // After a drag the view returns to the newest data once 3 s have passed
                        // since the lift; otherwise it jumps each time the count reaches a
                        // multiple of 120 from 360 on, e.g. at 360, 480, 600.
                        if (mTouchUpTime > 0) {
                            final long duration = System.currentTimeMillis() - mTouchUpTime;
                            if (duration > AUTO_MOVE_TIME) {
                                moveToNow();
                                mTouchUpTime = 0;
                            }
                        } else {
                            final int displayNum = fhrPointIndex / 120;
                            final int moveIndex = displayNum - 3;
                            final int increaseMod = fhrPointIndex % 120;

                            if (moveIndex >= 0 && increaseMod == 0) {
                                moveToNow();
                            }
                        }
                    }
                    // ----------------------------------------------------------历史数据
                    if (mAutoPlaying) {
                        // In history mode this moves the baseline one sample later every tick and
                        // reports it.
                        setCurrentXOffset(mCurrentXOffset - mPixelsPerPoint);
                    }
                    // ----------------------------------------------------------
                    long endTime = System.currentTimeMillis();
                    long walkTime = endTime - startTime;
                    // Sleeps out the rest of the 500 ms; a tick that ran longer starts the next
                    // one at once.
                    if (walkTime < DATA_INTERVAL_MS) {
                        sleep(DATA_INTERVAL_MS - walkTime);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startHistoryMode() {
        mHistoryMode = true;
    }

    public void closeHistoryMode() {
        mHistoryMode = false;
    }

    public void setIndex(int index) {
        // E.g. baseline 390 and index 500 at 1.5 px per sample give 390 − 750 = -360.
        mPrevXOffset = mXBaselinePos - index * mPixelsPerPoint;
        setCurrentXOffset(mPrevXOffset);
    }

    /**
     * Every offset change goes through here so history mode reports the sample now under the
     * baseline.
     */
    private void setCurrentXOffset(float xOffset) {
        mCurrentXOffset = xOffset;

        if (mHistoryMode) {
            publishFhrChanged();
        }
    }

    private void publishFhrChanged() {
        if (mFHRListener == null || mFHRValues.size() <= 0) {
            return;
        }
        // Inverse of setIndex: baseline 390 and offset -360 at 1.5 px give (390 + 360) / 1.5 =
        // 500, then clamped into the list.
        int fhrIndex = Math.round((mXBaselinePos - mCurrentXOffset) / mPixelsPerPoint);
        fhrIndex = fhrIndex < 0 ? 0 : fhrIndex;
        fhrIndex = fhrIndex >= mFHRValues.size() ? mFHRValues.size() - 1 : fhrIndex;
        final int fhr = mFHRValues.get(fhrIndex).getFhr();
        final int finalFhrIndex = fhrIndex;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFHRListener.onFhrChanged(finalFhrIndex, fhr);
            }
        });
    }

    public void runOnUiThread(Runnable task) {
        // Runs at once on the main thread, otherwise posts to the main-looper handler;
        // publishFhrChanged is reached both from drags on the UI thread and from the data thread
        // in auto-play.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mHandler.post(task);
        }
    }
}
