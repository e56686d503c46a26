/*
 * Guards entry with a typed password. An empty or wrong entry shows a centered custom toast. A
 * match with the stored password continues to connection-mode selection or to the main screen. One
 * fixed literal opens the password-setting screen instead. Back needs two presses within one
 * second to finish. A separate handler fills a text view with the privacy policy text.
 */
package com.vallabex.fetalheartrate.ui.activity;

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

public class PasswordLoginActivity extends BaseActivity {
    @BindView(R.id.password_login_edit_text1)
    EditText m_password_login_edit_text1;
    @BindView(R.id.privacy_policy_contents)
    TextView m_privacy_policy_contents;

    private static final String TAG = "PasswordLoginActivity";

    private SharedPreferences sp;
    private SharedPreferences mPassword_sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_password_login);
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences("mode", MODE_PRIVATE);
        // Preferences holding the stored password that onSettingPasswordButton compares against.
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

    public void showMessage(CharSequence message) {
        // Builds the toast view by hand: white 16sp text in a horizontal LinearLayout with the
        // message_bg background and 20 px padding, shown centered for the short duration.
        Toast toast = new Toast(getApplicationContext());
        TextView textView = new TextView(getApplicationContext());
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        LinearLayout message_layout = new LinearLayout(getApplicationContext());
        message_layout.setOrientation(LinearLayout.HORIZONTAL);
        message_layout.setGravity(Gravity.CENTER);
        message_layout.addView(textView);
        message_layout.setBackground(getResources().getDrawable(R.drawable.message_bg));
        message_layout.setPadding(20, 20, 20, 20);
        toast.setView(message_layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void onSettingPasswordButton(View view) {

        String password_str = m_password_login_edit_text1.getText().toString();
        String setting_password_str = mPassword_sp.getString("", "");
        // showSoftInput followed at once by hideSoftInputFromWindow on the same window token
        // leaves the keyboard closed before any message or screen change.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


        // The checks run in order: empty, stored password, fixed literal, then error. A match with
        // the stored password wins even if it also equals the literal.
        if (password_str.equals("")) {
            showMessage("密码不能为空");
        } else if (password_str.equals(setting_password_str)) {

            // Mode 0, also returned when no mode is stored, goes to ConnectModeActivity. Any
            // stored nonzero mode goes straight to MainActivity.
            if (sp.getInt("mode", 0) == 0) {
                Intent intent = new Intent(this, ConnectModeActivity.class);
                startActivity(intent);
            } else {

                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            // Finishing removes this screen, so back from the next screen does not return here.
            finish();
        } else if (password_str.equals("<ADMIN_PASSWORD>")) {

            Intent intent = new Intent(this, SettingPasswordActivity.class);
            startActivity(intent);
            finish();
        } else {
            showMessage("密码错误");
        }

    }

    /**
     * True for 1000 ms after the first back press, a second press inside that window finishes.
     * There is no recording check here.
     */
    private boolean mWaitForQuit = false;

    private void waitForQuit() {
        mWaitForQuit = true;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWaitForQuit = false;
            }
        }, 1000);
    }

    /**
     * The policy text is filled in only when this handler runs.
     */
    public void onReadPrivacyPolicyTextView(View view) {
        m_privacy_policy_contents.setText(R.string.privacy_policy_string);
    }
}
