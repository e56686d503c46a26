/*
 * ButterKnife binding that assigns ten fields of BaseMonitorFragment from its layout by id. These
 * are the FHRMonitorView, text views for monitor time, quickening count, FHR and the probe
 * frequency label and value, an icon, two buttons, and a plain bottom_view. Only the constructor
 * that takes an explicit source view exists, so the caller supplies the fragment's root view.
 * unbind nulls all ten fields and throws if called twice.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.ui.monitorView.FHRMonitorView;

public class BaseMonitorFragment_ViewBinding implements Unbinder {
  private BaseMonitorFragment target;

  @UiThread
  public BaseMonitorFragment_ViewBinding(BaseMonitorFragment target, View source) {
    // Any id missing from source, or a view of the wrong type, makes construction throw, so the
    // layout must contain all ten views.
    this.target = target;

    target.monitorView = Utils.findRequiredViewAsType(source, R.id.monitorView, "field 'monitorView'", FHRMonitorView.class);
    target.tv_monitor_time = Utils.findRequiredViewAsType(source, R.id.tv_monitor_time, "field 'tv_monitor_time'", TextView.class);
    target.tv_quickening_num = Utils.findRequiredViewAsType(source, R.id.tv_quickening_num, "field 'tv_quickening_num'", TextView.class);
    target.iv_fhr_icon = Utils.findRequiredViewAsType(source, R.id.iv_fhr_icon, "field 'iv_fhr_icon'", ImageView.class);
    target.tv_FHR = Utils.findRequiredViewAsType(source, R.id.tv_FHR, "field 'tv_FHR'", TextView.class);
    target.btn_quickening = Utils.findRequiredViewAsType(source, R.id.btn_quickening, "field 'btn_quickening'", Button.class);
    target.btn_switch = Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'btn_switch'", Button.class);
    // Fetched without a type check, so any View subclass satisfies bottom_view.
    target.bottom_view = Utils.findRequiredView(source, R.id.bottom_view, "field 'bottom_view'");
    target.m_probe_fre_text = Utils.findRequiredViewAsType(source, R.id.probe_fre_text, "field 'm_probe_fre_text'", TextView.class);
    target.m_probe_fre_value = Utils.findRequiredViewAsType(source, R.id.probe_fre_value, "field 'm_probe_fre_value'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseMonitorFragment target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these lets the views be collected while the fragment instance outlives its layout.
    target.monitorView = null;
    target.tv_monitor_time = null;
    target.tv_quickening_num = null;
    target.iv_fhr_icon = null;
    target.tv_FHR = null;
    target.btn_quickening = null;
    target.btn_switch = null;
    target.bottom_view = null;
    target.m_probe_fre_text = null;
    target.m_probe_fre_value = null;
  }
}
