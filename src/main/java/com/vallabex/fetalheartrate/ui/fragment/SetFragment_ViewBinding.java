/*
 * Binds SetFragment's radio views: the constructor looks up each id in the source view and assigns
 * it to the matching field, and unbind() sets the fields back to null. findRequiredViewAsType
 * fails if a view is missing or has another type, and unbind() may run only once, because it drops
 * the target reference.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallabex.fetalheartrate.R;

public class SetFragment_ViewBinding implements Unbinder {
  private SetFragment target;

  @UiThread
  public SetFragment_ViewBinding(SetFragment target, View source) {
    this.target = target;

    // The quoted field names go into the error message that says which binding failed.
    target.rbn_ble_mode = Utils.findRequiredViewAsType(source, R.id.rbn_ble_mode, "field 'rbn_ble_mode'", RadioButton.class);
    target.rbn_line_mode = Utils.findRequiredViewAsType(source, R.id.rbn_line_mode, "field 'rbn_line_mode'", RadioButton.class);
    target.rg_mode_selector = Utils.findRequiredViewAsType(source, R.id.rg_mode_selector, "field 'rg_mode_selector'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetFragment target = this.target;
    // A second unbind() throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbn_ble_mode = null;
    target.rbn_line_mode = null;
    target.rg_mode_selector = null;
  }
}
