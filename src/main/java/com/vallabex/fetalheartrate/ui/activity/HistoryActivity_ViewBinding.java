/*
 * Binds a HistoryActivity to its layout. The constructor looks up each required view by id, stores
 * it in the activity's fields, and gives the play and back views debounced click listeners that
 * forward to the activity's onClick. unbind undoes this once by clearing the fields and listeners.
 * The target and both clickable views are kept so unbind can reach them.
 */
package com.vallabex.fetalheartrate.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.ui.monitorView.FHRMonitorView;

public class HistoryActivity_ViewBinding implements Unbinder {
    private HistoryActivity target;

    private View playView;
    private View backView;

    @UiThread
    public HistoryActivity_ViewBinding(HistoryActivity target) {
        // The window's decor view is the lookup root, so the activity's content view must already
        // be set or the required-view lookups fail.
        this(target,target.getWindow().getDecorView());
    }

    @UiThread
    public HistoryActivity_ViewBinding(final HistoryActivity target, View source) {
        this.target=target;

        target.mMonitorView = Utils.findRequiredViewAsType(source, R.id.monitorView, "field 'mMonitorView'", FHRMonitorView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source,R.id.sk_progress,"field 'mSeekBar'",SeekBar.class);
        // The play view is looked up once as a plain View because it serves both as the iv_Play
        // field and as the click source kept in playView.
        View view = Utils.findRequiredView(source,R.id.iv_play,"field 'iv_Play' and method 'onClick'");
        target.iv_Play=Utils.castView(view,R.id.iv_play,"field 'iv_Play'",ImageView.class);
        playView=view;
        // The debouncing listener ignores repeat clicks that arrive before the previous one has
        // been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tv_FHR=Utils.findRequiredViewAsType(source,R.id.tv_FHR,"field 'tv_FHR'",TextView.class);
        target.tv_QuickeningNum=Utils.findRequiredViewAsType(source,R.id.tv_quickening_num,"field 'tv_QuickeningNum'",TextView.class);
        target.tv_MonitorTime=Utils.findRequiredViewAsType(source,R.id.tv_monitor_time,"field 'tv_MonitorTime'",TextView.class);
        target.tv_RecordTime=Utils.findRequiredViewAsType(source,R.id.tv_time,"field 'tv_RecordTime'",TextView.class);
        target.tv_CurrentTime=Utils.findRequiredViewAsType(source,R.id.tv_nowTime,"field 'tv_CurrentTime'",TextView.class);
        target.tv_TotalTime=Utils.findRequiredViewAsType(source,R.id.tv_allTime,"field 'tv_TotalTime'",TextView.class);

        // The back view gets no field, only a listener, and backView keeps it so unbind can detach
        // that listener.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        backView=view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HistoryActivity target = this.target;
        // A second call to unbind fails here because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMonitorView = null;
        target.mSeekBar = null;
        target.iv_Play = null;
        target.tv_FHR = null;
        target.tv_QuickeningNum = null;
        target.tv_MonitorTime = null;
        target.tv_RecordTime = null;
        target.tv_CurrentTime = null;
        target.tv_TotalTime = null;

        // Removing the listeners drops the anonymous listeners' references to the activity.
        playView.setOnClickListener(null);
        playView=null;

        backView.setOnClickListener(null);
        backView=null;
    }
}
