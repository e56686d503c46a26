/*
 * Entry screen that waits CLOSE_TIME ms and then routes on the stored "mode" int. A value of 0, or
 * no value, opens ConnectModeActivity, and any other value opens MainActivity. After either route
 * the activity finishes with a custom transition. The delayed runnable is posted in onCreate and
 * removed in onDestroy, so it cannot start a screen after this activity is destroyed.
 */
package com.vallabex.fetalheartrate.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.animation.AlphaAnimation;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.ui.BaseActivity;
import com.vallabex.fetalheartrate.util.Util;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";
    /**
     * Delay in milliseconds passed to postDelayed before routing.
     */
    public static final long CLOSE_TIME = 20L;
    private SharedPreferences sp;
    private SharedPreferences mPassword_sp;
    private SharedPreferences privacyPolicySP;
    /**
     * Created during construction on the main thread, so the posted runnable runs on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            toNextActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("mode", MODE_PRIVATE);
        mPassword_sp = getSharedPreferences("", MODE_PRIVATE);
        privacyPolicySP = getSharedPreferences("PrivacyPolicy", MODE_PRIVATE);
        handler.postDelayed(runnable, CLOSE_TIME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.solveNavigationBar(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the routing runnable.
        handler.removeCallbacksAndMessages(null);
    }

    private void startAnim() {
        ConstraintLayout constraintLayout = findViewById(R.id.cl);
        // Fades the root layout from 10% to full opacity over 1000 ms.
        AlphaAnimation anim_cl = new AlphaAnimation(0.1f, 1.0f);
        anim_cl.setDuration(1000);
        constraintLayout.startAnimation(anim_cl);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_start, R.anim.activity_close);
    }

    private void toNextActivity() {
        // Default 0 means a fresh install goes to ConnectModeActivity; SettingPasswordActivity
        // stores 1, which sends later launches to MainActivity.
        if(sp.getInt("mode",0) == 0) {
            startActivity(new Intent(this, ConnectModeActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
