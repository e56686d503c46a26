/*
 * Lets the user choose a password by typing it twice, then stores it and opens MainActivity. A
 * match is written to one preferences file, and the "mode" int in a second file moves from 0 to 1,
 * which SplashActivity later reads to skip ConnectModeActivity. The two EditTexts and the policy
 * TextView are filled by SettingPasswordActivity_ViewBinding. Back uses a two-press exit: the
 * first press arms a 2-second window, and a second press inside it finishes.
 */
package com.vallabex.fetalheartrate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.ui.BaseActivity;

public class SettingPasswordActivity extends BaseActivity {

    private static final String TAG = "SettingPasswordActivity";
    /**
     * True only during the 2000 ms after a first back press; while true, the next back press
     * finishes the activity.
     */
    private boolean mWaitForQuit = false; //退出程序
    /**
     * Holds the "mode" int, where 0 (also the default when absent) sends SplashActivity to
     * ConnectModeActivity.
     */
    private SharedPreferences sp;
    /**
     * Holds the chosen password under a single key, written only by onSettingPasswordButton.
     */
    private SharedPreferences mPassword_sp;

    @BindView(R.id.setting_password_edit_text1)
    EditText m_setting_password_edit_text1;

    @BindView(R.id.setting_password_edit_text2)
    EditText m_setting_password_edit_text2;

    @BindView(R.id.privacy_policy_contents)
    TextView m_privacy_policy_contents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_password);
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("mode", MODE_PRIVATE);
        mPassword_sp = getSharedPreferences("", MODE_PRIVATE);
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

    /**
     * Shows a short toast centered on screen: a white 16sp TextView inside a centered, 20 px
     * padded LinearLayout with the message_bg background.
     */
    public void showMessage(CharSequence message) {
        Toast toast = new Toast(getApplicationContext());
        TextView tv = new TextView(getApplicationContext());
        tv.setText(message);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);

        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(tv);
        linearLayout.setBackground(getResources().getDrawable(R.drawable.message_bg));
        linearLayout.setPadding(20, 20, 20, 20);
        toast.setView(linearLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

    }

    /**
     * The empty check runs before the equality check, so "" and "abc" report an empty field, not a
     * mismatch. "abc" twice saves, while "abc" and "abd" report a mismatch.
     */
    public void onSettingPasswordButton(final View v){
        String password1 = m_setting_password_edit_text1.getText().toString();
        String password2 = m_setting_password_edit_text2.getText().toString();
        InputMethodManager inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        if(password1.equals("") || password2.equals("")) {
            showMessage("密码不能为空");
        } else if(password1.equals(password2)) {
            // commit() writes synchronously and returns false on failure, so the screen changes
            // only after the password is stored; otherwise the user stays here to retry.
            if(mPassword_sp.edit().putString("", password1).commit()) {//存入密码成功 设置界面切换
                // Changes mode only when it is still 0, so any other stored mode value is left as
                // it is.
                if(sp.getInt("mode",0) == 0){
                    sp.edit().putInt("mode",1).commit();
                }
                startActivity(new Intent(this, MainActivity.class));
                // Finishing removes this screen, so back from MainActivity does not return to it.
                finish();
            } else {
                showMessage("密码设置失败，重新设置!");
            }
        }else {
            showMessage("两次输入的密码不一致");
        }
    }

    /**
     * 2秒内点击两次返回退出程序
     */
    private void waitForQuit() {
        mWaitForQuit = true;
        // Reset example: a first press at 0 s and a second at 1.5 s finishes; a second press at
        // 2.5 s only re-arms the window and shows the toast again.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mWaitForQuit = false;
            }
        }, 2000);
    }

    /**
     * Loads the policy text into the TextView on demand; repeated calls set the same text.
     */
    public void onReadPrivacyPolicyTextView (View v) {
        m_privacy_policy_contents.setText(R.string.privacy_policy_string);
    }

    private void initViews() {

    }
}
