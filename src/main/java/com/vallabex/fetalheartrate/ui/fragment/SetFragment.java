/*
 * Lets the user choose between BLE and wired connection modes with a radio group, saving the
 * choice as an int under key "mode" in the "mode" SharedPreferences file, where 1 is BLE, 2 is
 * wired and 0 means nothing was saved. Each change is written synchronously and, if the write
 * succeeds, reported to an OnModeChangeListener. While BaseMonitorFragment reports a recording in
 * progress, the change is refused and the saved button is checked again.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.ui.BaseFragment;

/**
 * @describe : 连接模式设置界面
 */

public class SetFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "SetFragment_TAG";
    @BindView(R.id.rbn_ble_mode)
    RadioButton rbn_ble_mode;
    @BindView(R.id.rbn_line_mode)
    RadioButton rbn_line_mode;
    @BindView(R.id.rg_mode_selector)
    RadioGroup rg_mode_selector;

    private OnModeChangeListener onModeChangeListener;

    private SharedPreferences sp;

    public void setOnModeChangeListener(OnModeChangeListener onModeChangeListener) {
        this.onModeChangeListener = onModeChangeListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mView is set before BaseFragment.onCreateView is called, and that call's result is what
        // gets returned.
        mView = inflater.inflate(R.layout.fragment_setting, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Preferences are opened before initViews(), which reads them.
        sp = mContext.getSharedPreferences("mode", Context.MODE_PRIVATE);
        initViews();
    }

    private void initViews() {
        // The listener is attached before the first setChecked, so that call runs
        // onCheckedChanged: with nothing saved (0) the wired button is checked, mode becomes 2,
        // differs from 0, and 2 is committed and reported; with 1 or 2 saved the values match and
        // nothing is written.
        rg_mode_selector.setOnCheckedChangeListener(this);
        int mode = sp.getInt("mode", 0);
        if (mode == 1)
            rbn_ble_mode.setChecked(true);
        else
            rbn_line_mode.setChecked(true);
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int viewId) {

        int savedMode = sp.getInt("mode", 0);
        // The mode is locked during recording: the button for the saved mode is checked again
        // (wired for any value but 1) and the method returns without saving.
        if(BaseMonitorFragment.mRecording) {
            Toast.makeText(mContext, getResources().getString(R.string.set_if_recording), Toast.LENGTH_LONG).show();
            if(savedMode == 1)
                rbn_ble_mode.setChecked(true);
            else
                rbn_line_mode.setChecked(true);
            return ;
        }

        int mode = 0;
        // An unknown id is logged and leaves mode at 0.
        switch (viewId) {
            case R.id.rbn_ble_mode:
                mode = 1;
                break;
            case R.id.rbn_line_mode:
                mode = 2;
                break;
            default:
                Log.e(TAG, "invalid check id!");
        }
        if (savedMode != mode) {
            // commit() writes synchronously and returns whether it succeeded, so the listener
            // hears of a change only once it is stored.
            boolean success = sp.edit().putInt("mode", mode).commit();
            if (success) {
                if (onModeChangeListener != null)
                    onModeChangeListener.modeChange(mode);
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.mode_conversion_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface OnModeChangeListener {
        void modeChange(int mode);
    }

}
