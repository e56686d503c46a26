/*
 * Binds MainActivity's annotated view fields. Each one is found by id under a root view and
 * checked against its expected type. Clicks on iv_back go to MainActivity.onClick through a
 * DebouncingOnClickListener, which ignores repeat clicks that arrive too close together. unbind
 * reverses this by clearing every bound field and the click listener. A second unbind throws
 * IllegalStateException.
 */
package com.vallabex.fetalheartrate.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vallabex.fetalheartrate.R;

/**
 * `MainActivity`类的注解实现
 *
 * @see MainActivity
 */
public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View backView;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // The one-argument form binds against the activity window's whole decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tv_error = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tv_error'", TextView.class);
        target.layout_error = Utils.findRequiredViewAsType(source, R.id.layout_error, "field 'layout_error'", LinearLayout.class);
        target.rl_fragment = Utils.findRequiredViewAsType(source, R.id.rl_fragment, "field 'rl_fragment'", RelativeLayout.class);
        target.nav_view = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'nav_view'", NavigationView.class);
        target.drawer_layout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer_layout'", DrawerLayout.class);
        target.iv_connect = Utils.findRequiredViewAsType(source, R.id.iv_connect, "field 'iv_connect'", ImageView.class);

        // iv_back is first found untyped, so the same View can be cast into the field and also
        // kept in backView for unbind.
        View view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onClick'");
        target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // target doubles as the bound flag: null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.tv_title = null;
        target.toolbar = null;
        target.tv_error = null;
        target.layout_error = null;
        target.rl_fragment = null;
        target.nav_view = null;
        target.drawer_layout = null;
        target.iv_connect = null;
        target.iv_back = null;

        // Removing the listener drops the view's reference back to the activity.
        backView.setOnClickListener(null);
        backView = null;
    }
}
