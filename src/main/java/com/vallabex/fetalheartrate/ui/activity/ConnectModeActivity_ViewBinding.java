/*
 * Wires the two mode images in a ConnectModeActivity's view tree to its onViewClicked handler
 * through debouncing click listeners. It keeps both views so that unbind can detach the listeners
 * and drop every reference.
 */
package com.vallabex.fetalheartrate.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vallabex.fetalheartrate.R;

public class ConnectModeActivity_ViewBinding implements Unbinder {
  private ConnectModeActivity target;

  private View ivBleModeView;
  private View ivLineModeView;

  @UiThread
  public ConnectModeActivity_ViewBinding(ConnectModeActivity target) {
    // Looks up views from the window's decor view, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectModeActivity_ViewBinding(final ConnectModeActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent, and the text names the handler in that error.
    view = Utils.findRequiredView(source, R.id.iv_ble_mode, "method 'onViewClicked'");
    ivBleModeView = view;
    // The debouncing listener ignores repeat clicks until it re-enables itself, so a fast double
    // tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_line_mode, "method 'onViewClicked'");
    ivLineModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners frees the anonymous classes that hold the activity.
    ivBleModeView.setOnClickListener(null);
    ivBleModeView = null;
    ivLineModeView.setOnClickListener(null);
    ivLineModeView = null;
  }
}
