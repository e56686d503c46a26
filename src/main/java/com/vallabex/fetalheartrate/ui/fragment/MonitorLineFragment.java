/*
 * Runs fetal heart rate monitoring in wired mode, where the probe is reached through the headset
 * jack and its audio is handled by a RecordPlayer. A headset plug broadcast calls connect(), which
 * starts the player and enables the quickening and record buttons, and an unplug calls
 * disconnect(). Battery broadcasts track whether a USB or AC charger is attached; while charging
 * the fragment refuses to connect, drops an open connection and blocks recording and quickening
 * marks. Both receivers are registered in onResume and unregistered in onPause, and a recording in
 * progress is ended on stop, on disconnect or when charging starts.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.audio.RecordPlayer;
import com.vallabex.fetalheartrate.ui.monitorView.OnFhrListener;
import com.vallabex.fetalheartrate.util.ToastUtil;

/**
 * @describe : 有线模式主界面
 */
public class MonitorLineFragment extends BaseMonitorFragment implements RecordPlayer.FHRListener, View.OnClickListener, OnFhrListener {
    private static final String TAG = "MainLineFragment_TAG";
    private RecordPlayer mRecordPlayer;
    private BatteryChangedReceiver mBatteryReceiver;
    /**
     * Always true, so the charging checks in connect() and in the battery receiver always apply;
     * with false the probe would keep running while a charger is attached.
     */
    private final boolean DISCONNECT_ON_CHARGING = true;   //充电时是否断开连接
    /**
     * Set only by BatteryChangedReceiver; connect() and onClick read it to refuse connecting,
     * recording and quickening marks while USB or AC power is attached.
     */
    private boolean mCharging=false;
    private HeadsetReceiver mHeadsetReceiver;
    AudioManager mAudioManager;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Mode 2 is the value SetFragment stores for the wired radio button; false reports it as
        // not connected until a headset broadcast calls connect().
        mListener.onConnectModeChanged(2, false);
        mListener.onWarning(false, "");    // 清除 barFragment 中的报警信息
        // The player must exist before setListeners(), which registers this fragment on it.
        mRecordPlayer = new RecordPlayer();
        m_probe_fre_text.setText("");
        m_probe_fre_value.setText("");
        initReceiver();
        setListeners();
        // Needed by the battery receiver, which checks isWiredHeadsetOn() when the charger is
        // removed.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permission is read again on each resume, so a grant made in system settings while paused
        // takes effect here; recordStart() uses this cached value.
        mHasPermissions = hasPermissions();
        mRecordPlayer.pause(false);
        monitorView.setFHRListener(this);
        // Both actions are sticky broadcasts, so registering delivers the current battery and
        // headset state at once; this is how a probe already plugged in gets connected on resume.
        registerBatteryReceiver();
        registerHeadsetReceiver();
    }


    @Override
    public void onPause() {
        super.onPause();
        mRecordPlayer.pause(true);
        // These calls pair with the registrations in onResume; unregistering a receiver that is
        // not registered throws IllegalArgumentException, so they rely on onResume having run
        // first.
        mContext.unregisterReceiver(mBatteryReceiver);
        mContext.unregisterReceiver(mHeadsetReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A recording is ended when the fragment stops, with the message for leaving the page.
        if(mRecording) {
            mRecordPlayer.stopRecord();
            recordEnd(getResources().getString(R.string.recordEnd_if_leave));
        }
    }

    @Override
    public void onDestroy() {
        // Closes the player and ends any recording; returns at once if not connected.
        disconnect();
        super.onDestroy();
    }

    /*
     FHR值变化时更新显示
     */
    @Override
    public void onFhrChanged(int index, int fhr) {
        // Example: 31 shows "31" and is kept in mFHR; 30 or below blanks the text, shows the
        // placeholder drawable and stores 0 so no stale rate stays on screen.
        if (fhr > 30) {    // FHR值不大于30时视为无效
            mFHR = fhr;
            tv_FHR.setText(String.valueOf(fhr));
            tv_FHR.setBackground(null);
        } else {
            tv_FHR.setText("");
            tv_FHR.setBackground(getResources().getDrawable(R.drawable.ic_fhr_text));
            mFHR = 0;
        }
    }

    /*
     波形绘制监听器
     */
    @Override
    public void onFhrCalculated(int fhr) {
        // Every value is appended to the waveform; the over-30 filter applies only to the number
        // display in onFhrChanged.
        monitorView.addFHR(fhr);
    }

    /*
    监听记录按钮和胎动按钮的动作
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_quickening:
                // Quickening marks are refused with a toast while charging.
                if (!mCharging)    // 在充电时不允许记录胎动和加速度
                    setQuickening();
                else
                    ToastUtil.showShortToast(getString(R.string.charging));
                break;
            case R.id.btn_switch:
                // btn_switch toggles recording: starting needs no charger and a true
                // recordStart(), after which the player records to mAudioFileName; stopping ends
                // it with the user-ended message.
                if (!mRecording) {
                    if (!mCharging) {
                        if (recordStart())
                            mRecordPlayer.startRecord(mAudioFileName);
                    } else {
                        ToastUtil.showShortToast(getString(R.string.charging));
                    }
                } else {
                    mRecordPlayer.stopRecord();
                    recordEnd(getResources().getString(R.string.recordEnd_if_end));
                }
                break;
        }
    }

    @Override
    protected boolean recordStart() {
        // Adds the microphone permission check ahead of the base class's start logic; a false
        // return keeps onClick from starting the player's recording.
        if (!mHasPermissions) {
            ToastUtil.showShortToast(getResources().getString(R.string.no_line_permission));
            return false;
        }
        return super.recordStart();
    }

    /*
    判断是否获得麦克风权限
     */
    private boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /*
    初始化广播接收类
     */
    private void initReceiver() {
        mBatteryReceiver = new BatteryChangedReceiver();
        mHeadsetReceiver = new HeadsetReceiver();
    }

    /*
    注册电池状态监听器
     */
    private void registerBatteryReceiver() {
        // POWER_CONNECTED is received but ignored; the charging state comes from the plugged extra
        // of BATTERY_CHANGED.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        mContext.registerReceiver(mBatteryReceiver, filter);
    }

    /*
    注册耳机插拔监听器
     */
    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(mHeadsetReceiver, filter);
    }

    private void setListeners() {
        btn_quickening.setOnClickListener(this);
        btn_switch.setOnClickListener(this);
        mRecordPlayer.setFhrListener(this);
    }

    private void connect() {
        // Guards against repeated plug broadcasts, such as the sticky one delivered on each resume
        // while the connection is still open.
        if (mDeviceConnected) {
            Log.d(TAG, "connect: it is already connected!");
            return;
        }
        if (DISCONNECT_ON_CHARGING) {
            // While charging the connection is refused and the probe frequency field shows the
            // not-in-use text; the POWER_DISCONNECTED branch calls connect() again once the
            // charger is removed.
            if (mCharging) {
                ToastUtil.showShortToast(getString(R.string.charging));
                m_probe_fre_value.setTextSize(16);
                m_probe_fre_value.setText(getResources().getString(R.string.no_use_in_charging));
                return;
            }
        }
        // The flag and the mode callback are set before the player starts, and the buttons are
        // enabled only after start().
        mDeviceConnected = true;
        mListener.onConnectModeChanged(2, true);
        monitorView.setConnect(true);
        mRecordPlayer.setFhrListener(this);
        mRecordPlayer.start();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        btn_quickening.setEnabled(true);
        btn_switch.setEnabled(true);
        ToastUtil.showShortToast(getResources().getString(R.string.connected));
    }


    private void disconnect() {
        if (!mDeviceConnected) {
            Log.d(TAG, "disconnect: it is already disconnected!");
            return;
        }
        mDeviceConnected = false;
        // Break type 1 and setConnect(false) tell the waveform the signal stopped; the FHR display
        // is then reset the same way onFhrChanged handles an invalid value.
        monitorView.setBreakType(1);
        monitorView.setConnect(false);
        mRecordPlayer.close();
        mListener.onConnectModeChanged(2, false);
        mFHR = 0;
        tv_FHR.setText("");
        tv_FHR.setBackground(getResources().getDrawable(R.drawable.ic_fhr_text));
        btn_quickening.setEnabled(false);
        btn_switch.setEnabled(false);
        // 自动停止记录录音
        if(mRecording) {
            mRecordPlayer.stopRecord();
            recordEnd(getResources().getString(R.string.recordEnd_if_disconnected));
        }
    }

    /**
     * 充电时在代表探传波文本框中显示 not in use ，并断开有线连接；
     * 断开电源后若耳机仍插着则重新连接
     */
    public class BatteryChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction() can return null, and a switch on a null String throws
            // NullPointerException, so the receiver returns early.
            if (action == null) {
                Log.e(TAG, "received null specified broadcast action!");
                return;
            }
            switch (action) {
                case Intent.ACTION_POWER_CONNECTED:
                    break;
                case Intent.ACTION_BATTERY_CHANGED:
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    // Only USB or AC count as charging. 0 (no power source), which the sticky
                    // broadcast gives on resume when the charger came off while paused, clears
                    // mCharging as POWER_DISCONNECTED does; the headset broadcast that follows
                    // then reconnects. Any other value, including -1 when the extra is absent,
                    // leaves mCharging as it is.
                    if ((plugged == BatteryManager.BATTERY_PLUGGED_USB)
                            || (plugged == BatteryManager.BATTERY_PLUGGED_AC)) {
                        mCharging = true;
                        m_probe_fre_value.setTextSize(16);
                        m_probe_fre_value.setText(getResources().getString(R.string.no_use_in_charging));
                        // An open connection is dropped: any recording is ended first with the
                        // disconnected message, then disconnect() closes the player.
                        if (DISCONNECT_ON_CHARGING && mDeviceConnected) {
                            ToastUtil.showShortToast(getString(R.string.charging));
                            if(mRecording) {
                                mRecordPlayer.stopRecord();
                                recordEnd(getResources().getString(R.string.recordEnd_if_disconnected));
                            }
                            disconnect();   // 在充电的情况下不进入数据传输
                        }
                    } else if (plugged == 0) {
                        mCharging = false;
                        m_probe_fre_value.setText("");
                    }
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    mCharging = false;
                    m_probe_fre_value.setText("");
                    // Reconnects only if a wired headset is still plugged in; otherwise the next
                    // plug broadcast does it.
                    if (mAudioManager.isWiredHeadsetOn())
                        connect();
                    break;
            }
        }
    }

    private class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra is ignored; state 0 means unplugged and 1 plugged, and
            // any other value does nothing.
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                if (state == 0) {
                    disconnect();
                } else if (1 == state) {
                    // connect() still refuses while mCharging is true.
                    connect();
                }
            }
        }
    }

}
