/*
 * Screen where the user picks a connection mode by tapping one of two images. The choice is stored
 * as an int under "mode" in the "mode" preferences: 1 for iv_ble_mode and 2 for iv_line_mode. A
 * successful commit then opens MainActivity and finishes this screen with a custom transition. A
 * failed commit shows a toast and the screen stays open.
 */
package com.vallabex.fetalheartrate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.OnClick;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.ui.BaseActivity;
import com.vallabex.fetalheartrate.util.Util;

public class ConnectModeActivity extends BaseActivity {
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because BaseActivity binds ButterKnife there,
        // and that binding attaches the @OnClick handlers to these views.
        setContentView(R.layout.activity_connect_mode);
        super.onCreate(savedInstanceState);
        // Clicks arrive only after onCreate returns, so sp is set before onViewClicked can use it.
        sp = getSharedPreferences("mode", Context.MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.solveNavigationBar(this);
    }

    @Override
    public void finish() {
        super.finish();
        //退出动画
        overridePendingTransition(R.anim.activity_start, R.anim.activity_close);
    }

    @OnClick({R.id.iv_ble_mode, R.id.iv_line_mode})
    public void onViewClicked(View view) {
        // Only the two bound ids reach this switch; any other view is ignored.
        switch (view.getId()) {
            case R.id.iv_ble_mode:
                //蓝牙模式
                if (sp.edit().putInt("mode", 1).commit()) {
                    Toast.makeText(ConnectModeActivity.this, "您选择了蓝牙模式", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ConnectModeActivity.this, MainActivity.class));
                    finish();
                } else
                    Toast.makeText(ConnectModeActivity.this, "选择模式失败", Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_line_mode:
                //有线模式
                if (sp.edit().putInt("mode", 2).commit()) {
                    Toast.makeText(ConnectModeActivity.this, "您选择了有线模式", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ConnectModeActivity.this, MainActivity.class));
                    finish();
                } else
                    Toast.makeText(ConnectModeActivity.this, "选择模式失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
