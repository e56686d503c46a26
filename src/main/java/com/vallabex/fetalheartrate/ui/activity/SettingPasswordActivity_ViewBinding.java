/*
 * ButterKnife binding that assigns SettingPasswordActivity's two password EditTexts and its policy
 * TextView by view id, and clears them again in unbind. A missing view or a view of the wrong type
 * fails during construction, and unbind works once only.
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

public class SettingPasswordActivity_ViewBinding implements Unbinder {
  private SettingPasswordActivity target;

  @UiThread
  public SettingPasswordActivity_ViewBinding(SettingPasswordActivity target) {
    // Searches the window's decor view, so the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingPasswordActivity_ViewBinding(SettingPasswordActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view cannot be cast; the quoted
    // field name appears in that error.
    target.m_setting_password_edit_text1 = Utils.findRequiredViewAsType(source, R.id.setting_password_edit_text1, "field 'm_setting_password_edit_text1'", EditText.class);
    target.m_setting_password_edit_text2 = Utils.findRequiredViewAsType(source, R.id.setting_password_edit_text2, "field 'm_setting_password_edit_text2'", EditText.class);
    target.m_privacy_policy_contents = Utils.findRequiredViewAsType(source, R.id.privacy_policy_contents, "field 'm_privacy_policy_contents'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingPasswordActivity target = this.target;
    // unbind is one-shot: a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to its views so they are not kept past unbinding.
    target.m_setting_password_edit_text1 = null;
    target.m_setting_password_edit_text2 = null;
    target.m_privacy_policy_contents = null;
  }
}
