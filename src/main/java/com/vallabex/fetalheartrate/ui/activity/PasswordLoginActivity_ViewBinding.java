/*
 * Binds PasswordLoginActivity's password field and policy text view by id, with a type check,
 * under a root view that defaults to the window decor view. unbind clears both fields, and a
 * second unbind throws IllegalStateException.
 */
package com.vallabex.fetalheartrate.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallabex.fetalheartrate.R;

/**
 * `PasswordLoginActivity`类的注解实现
 *
 * @see PasswordLoginActivity
 */
public class PasswordLoginActivity_ViewBinding implements Unbinder {
    private PasswordLoginActivity target;

    @UiThread
    public PasswordLoginActivity_ViewBinding(PasswordLoginActivity target) {
        // The one-argument form uses the activity window's whole decor view as the root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PasswordLoginActivity_ViewBinding(PasswordLoginActivity target, View source) {
        this.target = target;

        target.m_password_login_edit_text1 = Utils.findRequiredViewAsType(source, R.id.password_login_edit_text1, "field 'm_password_login_edit_text1'", EditText.class);
        target.m_privacy_policy_contents = Utils.findRequiredViewAsType(source, R.id.privacy_policy_contents, "field 'm_privacy_policy_contents'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PasswordLoginActivity target = this.target;
        // A null target marks the bindings as already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.m_password_login_edit_text1 = null;
        target.m_privacy_policy_contents = null;
    }
}
