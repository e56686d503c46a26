/*
 * Fragment form for changing the stored settings password. Once the view exists, onActivityCreated
 * finds three text fields and a button and opens a private preferences file. Tapping the button
 * hides the keyboard and then validates in order: the old entry must match the stored value, both
 * new entries must be non-empty, and they must be equal. On a successful commit the fields are
 * cleared and the host goes back. Any failure shows a centred custom toast and leaves the entries
 * as typed.
 */
package com.vallabex.fetalheartrate.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.ui.BaseFragment;

public class ChangeSettingPassword extends BaseFragment {
    private static final String TAG = "ChangeSettingPassword";

    /**
     * Assigned by findViewById in onActivityCreated, not by ButterKnife.
     */
    EditText m_change_setting_password_edit_text_oldpassword;
    EditText m_change_setting_password_edit_text1;
    EditText m_change_setting_password_edit_text2;

    private SharedPreferences sp;
    private SharedPreferences mPassword_sp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "into onCreateView");
        // mView must be set before the super call so the base class binds to this layout.
        mView = inflater.inflate(R.layout.activity_change_setting_password, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stops before any lookup, so the button then has no listener.
        if (mView == null) {
            Log.e(TAG, "failed to getView()!");
            return;
        }
        /* edittext控件*/
        m_change_setting_password_edit_text_oldpassword = mView.findViewById(R.id.change_setting_password_edit_text_oldpassword);
        m_change_setting_password_edit_text1 = mView.findViewById(R.id.change_setting_password_edit_text1);
        m_change_setting_password_edit_text2 = mView.findViewById(R.id.change_setting_password_edit_text2);
        /*各项sp数据*/
        mPassword_sp = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);
        /*按钮*/
        Button change_setting_password_button = mView.findViewById(R.id.change_setting_password_button);

        change_setting_password_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                //隐藏软键盘
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Validation runs only after the keyboard has been dismissed.
                ChangeSettingPasswordButton(view);
            }
        });
    }

    /**
     * Builds the toast's view by hand: white 16 sp text in a centred horizontal layout with the
     * message_bg background and 20 px padding, shown short and centred on screen.
     */
    public void showMessage(CharSequence text) {
        Toast toast = new Toast(getActivity().getApplicationContext());
        TextView textview = new TextView(getActivity().getApplicationContext());
        textview.setText(text);
        textview.setTextColor(Color.WHITE);
        textview.setTextSize(16);

        LinearLayout layout = new LinearLayout(getActivity().getApplicationContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(textview);
        layout.setBackground(getResources().getDrawable(R.drawable.message_bg));
        layout.setPadding(20, 20, 20, 20);

        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /*设置里的密码点击以后的操作*/
    public void ChangeSettingPasswordButton(View view) {
        String oldpassword = m_change_setting_password_edit_text_oldpassword.getText()
                .toString();
        String password1 = m_change_setting_password_edit_text1.getText()
                .toString();
        String password2 = m_change_setting_password_edit_text2.getText()
                .toString();

        // Only the first failing check shows a message. The later checks run only after the old
        // password matches.
        if (!oldpassword.equals(mPassword_sp.getString("", ""))) {
            showMessage("旧密码错误");
        } else {
            // Exact comparison, so a value of only spaces counts as non-empty.
            if (password1.equals("") || password2.equals(""))
                showMessage("新密码不能为空");
            else {
                // equals is case-sensitive, so "Abc" and "abc" count as different.
                if (!password1.equals(password2))
                    showMessage("两次输入的密码不一致");
                else {
                    // commit writes synchronously and reports success, so the fields are cleared
                    // and the screen leaves only after the new value is stored. For example, a
                    // matching old entry with "abcd" typed twice saves "abcd" and goes back.
                    if (mPassword_sp.edit().putString("", password1).commit()) {
                        m_change_setting_password_edit_text_oldpassword.setText("");
                        m_change_setting_password_edit_text1.setText("");
                        m_change_setting_password_edit_text2.setText("");
                        getActivity().onBackPressed();
                    } else {
                        showMessage("密码修改失败，重新修改!");
                    }
                }
            }
        }
    }

}
