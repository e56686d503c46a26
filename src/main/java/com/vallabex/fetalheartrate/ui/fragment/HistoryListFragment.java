/*
 * Lists the saved records from HistoryDB and lets the user open or delete one. The list is loaded
 * when the activity is created and again each time the fragment is shown. A tap starts
 * HistoryActivity with the record's id, and a long press asks first, then deletes the row and the
 * sound file. One HistoryDB helper serves the fragment's whole life and is closed in onDestroy.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.adapter.HistoryListAdapter;
import com.vallabex.fetalheartrate.db.HistoryBean;
import com.vallabex.fetalheartrate.db.HistoryDB;
import com.vallabex.fetalheartrate.ui.BaseFragment;
import com.vallabex.fetalheartrate.ui.activity.HistoryActivity;

import java.io.File;

/**
 * The saved records, newest first. MainActivity shows and hides it, so the records are loaded
 * again each time it is shown.
 */
public class HistoryListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private ListView lv_history;
    private HistoryListAdapter mAdapter;
    private HistoryDB mHistoryDB;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_history_list, container, false);
        lv_history = mView.findViewById(R.id.lv_history);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opened here and closed in onDestroy, so it serves every reload and delete in between.
        mHistoryDB = new HistoryDB(mContext);
        mAdapter = new HistoryListAdapter(mContext, mHistoryDB.queryAll());
        lv_history.setAdapter(mAdapter);
        lv_history.setOnItemClickListener(this);
        lv_history.setOnItemLongClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads because records may have been saved or deleted while the fragment was
            // hidden.
            mAdapter.setHistoryList(mHistoryDB.queryAll());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        mHistoryDB.close();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, HistoryActivity.class);
        // The adapter supplies the record's database id, which HistoryActivity looks up with
        // HistoryDB.query.
        intent.putExtra(HistoryActivity.EXTRA_ID, mAdapter.getHistoryId(position));
        startActivity(intent);
    }

    /**
     * Asks first, then deletes the record, its sound file and its row.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.delete_record_confirm)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position is the one that was long-pressed. The item is fetched only once
                        // the user confirms.
                        HistoryBean history = mAdapter.getItem(position);
                        // The row goes first, then the file. A null audio path skips the file.
                        mHistoryDB.delete(history.getId());
                        if (history.getAudioFile() != null) {
                            // The result of delete is not checked, so a missing file still lets
                            // the item be removed.
                            new File(history.getAudioFile()).delete();
                        }
                        // The item is dropped from the adapter's list instead of reloading from
                        // the database.
                        mAdapter.removeItem(position);
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Returning true consumes the long press, so it does not also fire as a click.
        return true;
    }
}
