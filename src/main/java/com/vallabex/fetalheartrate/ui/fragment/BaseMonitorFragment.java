/*
 * Base for the monitor screens: it inflates the shared monitor layout, binds its views and keeps
 * the state of a record. recordStart notes the trace index and time where a record begins and
 * names a new PCM file. While recording is on, mRecordTimer runs on the main handler every 500 ms
 * to show the elapsed time and the quickening count. recordEnd stops that timer, takes the samples
 * from the start index to the trace's current index, and inserts them into HistoryDB with the
 * start time and file name.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.db.HistoryBean;
import com.vallabex.fetalheartrate.db.HistoryDB;
import com.vallabex.fetalheartrate.ui.BaseFragment;
import com.vallabex.fetalheartrate.ui.activity.MainActivity;
import com.vallabex.fetalheartrate.ui.monitorView.FHRData;
import com.vallabex.fetalheartrate.ui.monitorView.FHRMonitorView;
import com.vallabex.fetalheartrate.util.ToastUtil;
import com.vallabex.fetalheartrate.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * What both monitors share: the monitor layout, the connection state, and a record, which runs
 * from recordStart to recordEnd and is then saved to the history.
 */
public class BaseMonitorFragment extends BaseFragment {
    private static final int RECORD_TIMER_MS = 500;

    @BindView(R.id.monitorView)
    FHRMonitorView monitorView;
    @BindView(R.id.tv_monitor_time)
    TextView tv_monitor_time;
    @BindView(R.id.tv_quickening_num)
    TextView tv_quickening_num;
    @BindView(R.id.iv_fhr_icon)
    ImageView iv_fhr_icon;
    @BindView(R.id.tv_FHR)
    TextView tv_FHR;
    @BindView(R.id.btn_quickening)
    Button btn_quickening;
    @BindView(R.id.btn_switch)
    Button btn_switch;
    @BindView(R.id.bottom_view)
    View bottom_view;
    @BindView(R.id.probe_fre_text)
    TextView m_probe_fre_text;
    @BindView(R.id.probe_fre_value)
    TextView m_probe_fre_value;

    /**
     * Static, so it is shared by every instance. It is false until recordStart and false again
     * after recordEnd.
     */
    public static boolean mRecording = false;

    protected OnMonitorListener mListener;
    protected MainActivity mMainActivity;
    protected int mFHR;
    protected boolean mDeviceConnected = false;
    protected boolean mHasPermissions = false;
    protected String mAudioFileName;
    /**
     * True while the fragment is resumed.
     */
    protected boolean mRunning = false;

    private int mRecordStartIndex;
    private String mRecordStartTime;

    private final Runnable mRecordTimer = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once recording has ended, even if a post was still queued.
            if (!mRecording) return;
            showRecordState();
            // Posts itself again, so it repeats every 500 ms until it is removed or mRecording is
            // false.
            mMainHandler.postDelayed(this, RECORD_TIMER_MS);
        }
    };

    public interface OnMonitorListener {
        void onConnectModeChanged(int mode, boolean isConnected);

        void onWarning(boolean show, @NonNull String warning);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a MainActivity that implements OnMonitorListener, or these
        // casts throw ClassCastException.
        mListener = (OnMonitorListener) context;
        mMainActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_monitor, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mRunning = true;
    }

    @Override
    public void onPause() {
        mRunning = false;
        super.onPause();
    }

    /**
     * Opens a record at the newest sample of the trace, with a new sound file under the app's own
     * files.
     */
    protected boolean recordStart() {
        Date now = new Date();
        // Locale.US keeps the digits ASCII in any device language. This text becomes the record's
        // time in HistoryBean.
        mRecordStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);
        // The start time in milliseconds makes up the name, inside the app's private files
        // directory. The file is only named here, not created.
        mAudioFileName = new File(mContext.getFilesDir(), "record_" + now.getTime() + ".pcm").getAbsolutePath();
        // Samples from this index onward belong to the record.
        mRecordStartIndex = monitorView.getFHRIndex();
        mRecording = true;
        btn_switch.setText(R.string.record_end);
        // Runs the timer at once, and it then reposts itself every 500 ms.
        mMainHandler.post(mRecordTimer);
        return true;
    }

    /**
     * Closes the record, saves it to the history and shows message.
     */
    protected void recordEnd(String message) {
        // Cleared before removeCallbacks so that any timer run still in flight returns without
        // reposting.
        mRecording = false;
        mMainHandler.removeCallbacks(mRecordTimer);
        // Shows the final time and count one last time.
        showRecordState();
        btn_switch.setText(R.string.record_start);

        // The same index range that showRecordState counts over.
        List<FHRData> samples = monitorView.getSaveFHR(mRecordStartIndex, monitorView.getFHRIndex());
        // A helper is opened just for this one insert and closed right after it.
        HistoryDB historyDB = new HistoryDB(mContext);
        historyDB.insert(new HistoryBean(mRecordStartTime, samples, mAudioFileName));
        historyDB.close();
        ToastUtil.showShortToast(message);
    }

    protected void setQuickening() {
        // Only the view is told here. The number on screen catches up on the next timer run while
        // recording.
        monitorView.setQuickening(true);
    }

    /**
     * The time recorded so far and the quickening marks among the record's samples.
     */
    private void showRecordState() {
        int quickeningNum = 0;
        // Recounted over all of the record's samples on every run, so the work grows with the
        // record's length.
        for (FHRData data : monitorView.getSaveFHR(mRecordStartIndex, monitorView.getFHRIndex())) {
            if (data.isQuickening()) quickeningNum++;
        }
        tv_monitor_time.setText(Util.formatTime(monitorView.getRecordingTime(mRecordStartIndex)));
        tv_quickening_num.setText(String.valueOf(quickeningNum));
    }
}
