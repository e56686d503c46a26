/*
 * Finds a Bluetooth LE device by its advertised name, opens one GATT connection to it, and turns
 * its notified packets into fetal heart rate values and audio. Each notification is handed from
 * the GATT callback to a handler that holds only a weak reference to the fragment, which passes
 * the bytes to the native decoder and feeds the monitor view and sound card with the results.
 * Scanning starts on resume, on disconnect, after Bluetooth is enabled or location permission is
 * granted, and when the user taps the timeout warning. A timeout posted with each scan stops it. A
 * background thread writes one byte to the device every second for the fragment's whole life.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elnetia.JNI;
import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.audio.AudioCompress;
import com.vallabex.fetalheartrate.audio.SoundCard;
import com.vallabex.fetalheartrate.ui.monitorView.OnFhrListener;
import com.vallabex.fetalheartrate.util.Constant;

import java.lang.ref.WeakReference;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class MonitorBLEFragment extends BaseMonitorFragment implements View.OnClickListener, OnFhrListener {

    private static final int REQUEST_COARSE_LOCATION = 2;

    private static final int BLE_MESSAGE_ID = 0x01;
    private static final String TAG = "MainBLEFragment_TAG";
    private static final String BLE_DEVICE_NAME = "MD1000AF4";

    private static final int BLE_TIME_OUT = 20000;
    private static final int REQUEST_CODE_BLE_ENABLE = 1;

    /**
     * Passed to SoundCard together with 8000 in initAudio.
     */
    private static final int originalSampleFre = 2000;

    /**
     * One instance for the fragment's life, so that the stopScan call in stopBLEScan refers to the
     * same callback that startScan registered.
     */
    private final BLEScanCallback mBleScanCallback = new BLEScanCallback();
    private final MyBluetoothGattCallback myBluetoothGattCallback = new MyBluetoothGattCallback();
    /**
     * Taken from getScanner in startBLEScan; stopBLEScan uses it, so stopping before any scan has
     * started has no scanner to call.
     */
    private BluetoothLeScannerCompat mScanner;
    private BluetoothAdapter mBluetoothAdapter;
    private BLEDataHandle mBleDataHandle;
    /**
     * Non-null only while a connection exists or is being made; connect() creates a new one only
     * when this is null, so repeated matches while connecting open no second connection.
     */
    private BluetoothGatt mGatt;
    /**
     * Guards startBLEScan, so a second start does not register the callback twice or post a second
     * timeout.
     */
    private boolean mScanning = false;
    private final AudioCompress mAudioCompress = new AudioCompress();
    private SoundCard mSoundCard;
    /**
     * Counts taps on the timeout warning; the dialog appears from the sixth tap on and the count
     * is reset when a timeout fires while connected.
     */
    private int retryCount = 0;
    /**
     * Number of single scan results since the last reset, matched or not; above 9 when a timeout
     * fires, the next timeout is lengthened.
     */
    private int deviceNum = 0;
    /**
     * Multiplies BLE_TIME_OUT; for example, after one crowded scan it is 2, so the next timeout
     * waits 40000 ms.
     */
    private int timeOutCoefficient = 1;

    BluetoothGattService mService = null;
    BluetoothGattCharacteristic mReader = null;
    BluetoothGattCharacteristic mWriter = null;

    /**
     * Only compared with zero, so the user is asked to switch Bluetooth on at most once per
     * fragment instance.
     */
    private int mBleEnableRequests = 0;
    private int mLocationPermissionRequests = 0;

    private int mButtonFlag=0;

    private Thread mTickThread;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created on the thread that runs onActivityCreated, so decoded packets are handled on
        // that thread's looper.
        mBleDataHandle = new BLEDataHandle(this);

        mListener.onConnectModeChanged(1, false);

        // Passing 0 clears the probe frequency labels.
        SetProbeFre(0);

        initAudio();
        setListeners();
        // Started once here and interrupted only in onDestroy.
        mTickThread = new Thread(new ThreadTick());
        mTickThread.start();
    }

    @Override
    public void onPause() {
        // Audio output stops while the fragment is not in the foreground; onResume un-pauses it
        // only when a device is connected.
        mSoundCard.setPause(true);

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // A recording in progress is ended when the fragment stops, so a file is never left open
        // in the background.
        if (mRecording) {
            mSoundCard.stopRecord();
            recordEnd(getResources().getString(R.string.recordEnd_if_leave));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is fetched again on every resume, after the user may have switched Bluetooth
        // on.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
            startBLEScan();
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.phone_no_ble), Toast.LENGTH_SHORT).show();
        }

        mSoundCard.setPause(!mDeviceConnected);

        monitorView.setFHRListener(this);
    }

    @Override
    public void onDestroy() {
        monitorView.setConnect(false);

        mSoundCard.close();
        mRecording = false;
        // The tick thread ends through its InterruptedException branch.
        mTickThread.interrupt();
        // A scan still running ends here, and its timeout is dropped with whatever else this
        // fragment has posted.
        if (mScanning) stopBLEScan();
        // Also drops any BLE messages still queued on the main handler, so no scan timeout runs
        // after the fragment is gone.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mGatt != null) {
            // Releasing the GATT client here ends the connection even if no disconnect callback
            // comes.
            mGatt.close();
            mGatt = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFhrChanged(int step, int fhr) {
        // Values of 30 or less blank the reading, show the placeholder drawable and reset mFHR to
        // 0.
        if (fhr > 30) {
            tv_FHR.setText(String.valueOf(fhr));
            tv_FHR.setBackground(null);
        } else {
            tv_FHR.setText("");
            tv_FHR.setBackground(getResources().getDrawable(R.drawable.ic_fhr_text));
            mFHR = 0;
        }
    }

    private void requestBluetoothEnable() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_CODE_BLE_ENABLE);
    }

    private void requestLocationPermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_COARSE_LOCATION);
    }

    /**
     * Granting the location permission restarts the scan that hasPermissions blocked; any other
     * result only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (REQUEST_COARSE_LOCATION == requestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBLEScan();
            } else {
                Toast.makeText(mContext, "permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks in order: the adapter exists and is enabled, then coarse location is granted. At the
     * first failed check it asks the user once, then returns false until a later call passes both
     * checks.
     */
    private boolean hasPermissions() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            if (mBleEnableRequests == 0) {
                Toast.makeText(mContext, getResources().getString(R.string.ble_switch_isClose), Toast.LENGTH_SHORT).show();
                requestBluetoothEnable();
                mBleEnableRequests++;
            }
            return false;
        } else if (ContextCompat.checkSelfPermission(mContext,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (mLocationPermissionRequests == 0) {
                Toast.makeText(mContext, getResources().getString(R.string.no_ble_permission), Toast.LENGTH_SHORT).show();
                requestLocationPermission();
                mLocationPermissionRequests = 1;
            }
            return false;
        }
        return true;
    }

    private void initAudio() {
        mSoundCard = new SoundCard(8000, originalSampleFre);
    }
    /**
     * 设置搜索超时处理
     *
     * @param warning 警告对应的字符串
     */
    private void setBleScanTimeOut(@NonNull final String warning) {
        // The delay is fixed when the scan starts, so a coefficient raised inside this runnable
        // applies only to the next scan.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // No connection when the timer expires: show the warning, let a tap on it rescan,
                // and stop the current scan.
                if (!mDeviceConnected) {
                    mListener.onWarning(true, warning);

                    mMainActivity.setWarningOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener clears itself first, so each warning can trigger only
                            // one rescan.
                            mMainActivity.setWarningOnClickListener(null);
                            mListener.onWarning(true, getString(R.string.ble_scan_again));
                            startBLEScan();
                            retryCount++;
                            if (retryCount > 5)
                                showDialog(getString(R.string.ble_retry));
                        }
                    });

                    stopBLEScan();

                    // Many unmatched devices nearby make finding the target slower, so the next
                    // scan gets one more BLE_TIME_OUT of time.
                    if (deviceNum > 9) {
                        mListener.onWarning(true, getString(R.string.ble_device_much));
                        timeOutCoefficient++;
                        deviceNum = 0;
                    }
                } else {
                    // A scan started while connected, e.g. on resume, ends here.
                    stopBLEScan();
                    mListener.onWarning(false, "");
                    retryCount = 0;
                    deviceNum = 0;
                    timeOutCoefficient = 1;
                }
            }
        }, timeOutCoefficient * BLE_TIME_OUT);

    }

    /**
     * Needs an initialised adapter and a non-null address; the connection result arrives later in
     * MyBluetoothGattCallback.onConnectionStateChange.
     */
    private void connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return;
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.e(TAG, "Device not found.??????  Unable to connect.");
            return;
        }
        if (mGatt == null) {
            // autoConnect is false, so this is a direct connection attempt.
            mGatt = device.connectGatt(mContext, false, myBluetoothGattCallback);
            Log.d(TAG, "Trying to create a new connection.");
        }
    }

    private void disConnect() {
        if (mGatt != null) {
            // The client is closed and cleared later, in the STATE_DISCONNECTED branch of the GATT
            // callback.
            mGatt.disconnect();
        }
        Log.d(TAG, "diConnect.....");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BLE_ENABLE) {
            if (resultCode == Activity.RESULT_OK) {
                startBLEScan();
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.ble_refuse_start), Toast.LENGTH_SHORT).show();
            }
        }
    }
    //开始搜索
    private void startBLEScan() {
        // When permissions are missing, hasPermissions may open a dialog or request; the scan then
        // restarts from onActivityResult or onRequestPermissionsResult.
        if (mScanning) return;

        mHasPermissions = hasPermissions();

        if (mHasPermissions) {
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(2000L)
                    .build();

            mScanner = BluetoothLeScannerCompat.getScanner();
            // Only the callback is passed, so the settings built above are not used by this call.
            mScanner.startScan(mBleScanCallback);
            // Every started scan has its own timeout, which also stops the scan once a connection
            // exists.
            setBleScanTimeOut(getString(R.string.ble_scan_timeout));

            mScanning = true;
        }
    }

    private void stopBLEScan() {
        mScanner.stopScan(mBleScanCallback);
        mBluetoothAdapter.cancelDiscovery();
        mScanning = false;
    }

    /**
     * Needs mService and mGatt to be set, as they are after a connection and service discovery.
     * The write characteristic is looked up again each time, and the write uses the default type,
     * which asks the device for a response.
     */
    public void WriteDataToDevice(byte data[]) {

        Log.d(TAG, "WriteDataToDevice11111111111111");

        BluetoothGattCharacteristic cha = mService.getCharacteristic(Constant.WRITE_SERVICE);

        mGatt.setCharacteristicNotification(cha, true);

        cha.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        cha.setValue(data);

        mGatt.writeCharacteristic(cha);// 写数据
    }

    private void setListeners() {
        btn_quickening.setOnClickListener(this);
        btn_switch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_quickening:
                if (mDeviceConnected) {
                    setQuickening();
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.ununited), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_switch:
                if (mDeviceConnected) {
                    if (!mRecording) {
                        // The sound card starts writing to mAudioFileName only if recordStart
                        // succeeds.
                        if (recordStart()) {
                            mSoundCard.startRecord(mAudioFileName);
                        }
                    } else {
                        mSoundCard.stopRecord();
                        recordEnd(getResources().getString(R.string.recordEnd_if_end));
                    }
                }else{
                    Toast.makeText(mContext, getResources().getString(R.string.ununited), Toast.LENGTH_SHORT).show();
                }


                break;


        }
    }


    private final int mFrameLength = 58;

    private final int mRevDataBufMaxLen = 200;
    private final byte[] mRevDataBuf = new byte[mRevDataBufMaxLen];
    private int mRevDataLength = 0;
    private final short[] mBuffer = new short[mFrameLength * 2];


    private class BLEScanCallback extends ScanCallback {
        /**
         * Matches the exact advertised name; a device without a name never matches. A match calls
         * connect, which does nothing while a GATT client already exists.
         */
        private boolean checkScanResult(ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = device.getName();

            if (name != null && name.equals(BLE_DEVICE_NAME)) {
                connect(device.getAddress());
                return true;
            }
            return false;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results that arrive after the fragment has been detached are ignored.
            if (!isAdded()) return;

            checkScanResult(result);
            // Counted for every result, whether or not it matched, as the crowding measure used by
            // the timeout.
            deviceNum++;

            Log.d(TAG, "onScanResult: " + result.toString());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                // Only the first matching device in a batch is used.
                if (checkScanResult(result)) break;
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            mListener.onWarning(true, getString(R.string.ble_scan_failed));
        }
    }

    /**
     * Static with a weak reference, so messages still queued do not keep a destroyed fragment
     * alive; a cleared reference drops the message.
     */
    private static class BLEDataHandle extends Handler {

        final WeakReference<MonitorBLEFragment> fragment;

        BLEDataHandle(MonitorBLEFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        int frame_data_len;
        int count;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MonitorBLEFragment f = fragment.get();
            if (f == null) return;
            try {
                switch (msg.what) {
                    case BLE_MESSAGE_ID:
                        int data_len = msg.arg1;
                        byte[] data = (byte[]) msg.obj;

                        int audioDataLength = 400;

                        short[] soundCardData = new short[audioDataLength];

                        // The decoder fills soundCardData and returns -1 when there is nothing to
                        // use from this packet. Any other value is a rate candidate, and its audio
                        // is written either way.
                        int result = JNI.DecodeBLE(data, soundCardData, data_len);

                        if(result!=-1) {

                            // Only 50 to 240 are stored and plotted; for example, a result of 0
                            // still plays audio but adds no point.
                            if (result >= 50&&result <=240) {
                                f.mFHR=result;
                                f.monitorView.addFHR(result);
                            }

                            f.mSoundCard.WriteAudioData8kHz(soundCardData, audioDataLength);

                            Log.e(TAG, "信号质量 = " + JNI.GetSigQua());
                        }

                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //设置探头频率接口
    public void SetProbeFre(int probeFre) {
        if (mDeviceConnected) {
            // Only 20 and 30 have labels; any other value, or no connection, blanks both fields.
            if (probeFre == 20) {
                m_probe_fre_text.setText("探头频率");
                m_probe_fre_value.setText("2MHz");
            } else if (probeFre == 30) {
                m_probe_fre_text.setText("探头频率");
                m_probe_fre_value.setText("3MHz");
            } else {
                m_probe_fre_text.setText("");
                m_probe_fre_value.setText("");
            }
        } else {
            m_probe_fre_text.setText("");
            m_probe_fre_value.setText("");
        }
    }


    private class MyBluetoothGattCallback extends BluetoothGattCallback {


        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // GATT callbacks arrive on a Binder thread, so the view and state changes run on the
            // UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            Toast.makeText(mContext, getResources().getString(R.string.connected), Toast.LENGTH_SHORT).show();

                            mListener.onConnectModeChanged(1, true);
                            mListener.onWarning(false, "");
                            mDeviceConnected = true;
                            // The decoder and playback sync are reset before notifications start,
                            // so data from an earlier connection does not carry over.
                            JNI.ResetDecode();
                            mSoundCard.ResetPlaySYC();

                            // mService is set again in onServicesDiscovered, after discovery has
                            // finished.
                            mService = gatt.getService(Constant.SERVICE);
                            // Discovery ends in onServicesDiscovered, which turns on
                            // notifications; until then no packets arrive.
                            gatt.discoverServices();

                            stopBLEScan();
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            Toast.makeText(mContext, getResources().getString(R.string.disconnected), Toast.LENGTH_SHORT).show();

                            if (mRecording) {
                                mSoundCard.stopRecord();
                                recordEnd(getResources().getString(R.string.recordEnd_if_disconnected));
                            }

                            if (mGatt != null) {
                                // Closing and clearing the client lets connect() make a new
                                // connection when the rescan below finds the device again.
                                mGatt.close();
                                mGatt = null;
                            }

                            mListener.onConnectModeChanged(1, false);
                            mDeviceConnected = false;
                            monitorView.setBreakType(1);
                            mFHR=0;
                            SetProbeFre(0);
                            tv_FHR.setText("");
                            tv_FHR.setBackground(getResources().getDrawable(R.drawable.ic_fhr_text));
                            // Scanning resumes on every disconnect, so the device reconnects when
                            // it reappears.
                            startBLEScan();
                            break;
                    }

                    // Runs for every state, so the view and audio pause follow mDeviceConnected
                    // even for states the switch ignores.
                    monitorView.setConnect(mDeviceConnected);
                    mSoundCard.setPause(!mDeviceConnected);
                }
            });
        }

        // 发现新服务
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            //监听读的特征值
            mService = gatt.getService(Constant.SERVICE);
            // Assumes the device exposes Constant.SERVICE; without it, mService is null here.
            mReader = mService.getCharacteristic(Constant.READ_SERVICE);
            Log.e(TAG, "onServicesDiscovered1111111: " + mReader);
            //设置写的特征值
            mWriter = mService.getCharacteristic(Constant.WRITE_SERVICE);
            Log.e(TAG, "onServicesDiscovered222222: " + mWriter);
            //监听的描述
            List<BluetoothGattDescriptor> descriptors = mReader.getDescriptors();
            // Writing ENABLE_NOTIFICATION_VALUE to the read characteristic's descriptors is what
            // makes the device send onCharacteristicChanged packets.
            for (BluetoothGattDescriptor descriptor : descriptors) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            //设置写特征值的通知true
            gatt.setCharacteristicNotification(mWriter, true);
        }

        // find the service from  gatt server:
        public void GetServices(BluetoothGatt gatt) {

            //监听读的特征值
            mService = gatt.getService(Constant.SERVICE);
            mReader = mService.getCharacteristic(Constant.READ_SERVICE);

            //设置写的特征值
            mWriter = mService.getCharacteristic(Constant.WRITE_SERVICE);
            //监听的描述
            List<BluetoothGattDescriptor> descriptors = mReader.getDescriptors();
            for (BluetoothGattDescriptor descriptor : descriptors) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            //设置写特征值的通知true
            gatt.setCharacteristicNotification(mWriter, true);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            // Taken on the Binder thread and passed to the handler, which decodes it on the looper
            // thread.
            byte[] data = characteristic.getValue();

            // Packets are dropped while mRunning is false, so nothing is decoded then.
            if (mRunning) {
                Message msg = Message.obtain();
                msg.what = BLE_MESSAGE_ID;
                msg.arg1 = data.length;
                msg.obj = data;

                mBleDataHandle.sendMessage(msg);
            }

        }


    }

    /**
     * Writes one byte to the device every second until its thread is interrupted in onDestroy.
     */
    class ThreadTick implements Runnable {
        @Override
        public void run() {
            // Runs whether or not a device is connected. Before a service has been found, the
            // write throws, and that exception is logged without ending the loop.
            while (true) {
                try {
                    Thread.sleep(1000);

                    byte[] advanceHandSetting = new byte[]{(byte) 0xA5};
                    WriteDataToDevice(advanceHandSetting);

                } catch (InterruptedException e) {
                    // Interruption is the only way out of the loop; it comes from onDestroy.
                    return;
                } catch (Exception e) {
                    Log.i(TAG, "ThreadTick" + e.toString());
                }
            }
        }
    }
}
