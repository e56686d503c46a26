/*
 * Base fragment in which subclasses inflate their layout into mView and then call
 * super.onCreateView, which binds ButterKnife to that view and returns it. Attaching stores the
 * context and the host activity for later use. onDestroy unbinds the views, and showDialog shows a
 * cancellable message whose confirm button only closes it.
 */
package com.vallabex.fetalheartrate.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallabex.fetalheartrate.R;

public class BaseFragment extends Fragment {

    protected Context mContext;
    protected Activity mActivity;
    protected View mView;
    private Unbinder mUnbinder;
    /**
     * Bound to the main looper, so subclasses can post UI work to it from other threads.
     */
    protected Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only logs; binding and the return still go ahead with the null view.
        if (mView == null)
            Log.e("BaseFragment", "mView is null!");
        mUnbinder = ButterKnife.bind(this, mView);
        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public void onDestroy() {
        // Needs onCreateView to have run first, since mUnbinder is set only there.
        mUnbinder.unbind();
        super.onDestroy();
    }

    protected void showDialog(String msg) {
        // Uses mContext, so it works only after onAttach.
        new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.confirm), null)
                .show();
    }
}
