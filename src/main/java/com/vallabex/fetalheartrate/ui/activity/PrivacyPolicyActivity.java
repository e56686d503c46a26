/*
 * Shows the privacy policy as its own screen. Agreeing stores the PrivacyPolicy flag as true and
 * the connection mode as 1, then opens MainActivity and finishes. Refusing only finishes. Back
 * needs two presses within two seconds to close.
 */
package com.vallabex.fetalheartrate.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.ui.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {

    private static final String TAG = "PrivacyPolicyActivity";

    private SharedPreferences sp;
    private SharedPreferences privacyPolicy_sp;
    private SharedPreferences mPassword_sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_privacy_policy);
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences("mode", MODE_PRIVATE);
        privacyPolicy_sp = getSharedPreferences("PrivacyPolicy", MODE_PRIVATE);
    }

    @Override
    public void onBackPressed() {
        if (!mWaitForQuit) {
            waitForQuit();
            Toast.makeText(this, getResources().getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onAgreeButton(View view) {
        // Both writes use commit, so they are saved before MainActivity reads them in onCreate,
        // and it skips its policy overlay.
        privacyPolicy_sp.edit().putBoolean("PrivacyPolicy", true).commit();
        // Mode 1 makes MainActivity start in Bluetooth mode, and makes PasswordLoginActivity go
        // straight to MainActivity instead of ConnectModeActivity.
        sp.edit().putInt("mode", 1).commit();

        Intent intent = new Intent(PrivacyPolicyActivity.this, MainActivity.class);
        startActivity(intent);
        finish();

    }

    public void onRefuseButton(View view) {
        // Nothing is stored, so MainActivity would still show its policy overlay.
        finish();
    }

    /**
     * Same two-press pattern as MainActivity: the flag is cleared 2000 ms after the first press.
     */
    private boolean mWaitForQuit = false;

    private void initViews() {

    }

    private void waitForQuit() {
        mWaitForQuit = true;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWaitForQuit = false;
            }
        }, 2000);
    }
}
