/*
 * Inflates the about layout and, once the host activity exists, writes the text from
 * Util.getVersion into tv_version.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.util.Util;

public class AboutFragment extends Fragment {
    private static final String TAG = "AboutFragment_TAG";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so getView normally returns the inflated layout here.
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        View root = getView();
        // getView is null if no view was created; the error is logged and the version is left
        // unset.
        if (root == null) {
            Log.e(TAG, "failed to getView()!");
            return;
        }
        TextView tvVersion = root.findViewById(R.id.tv_version);
        tvVersion.setText(Util.getVersion());
    }
}
