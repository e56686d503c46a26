/*
 * Backs a list view of saved history entries and shows each entry's time as a date column and a
 * time column. The list passed in is reversed in place and kept by reference, so removeItem and
 * later reversals change the caller's list too. Rows are looked up by position through getItem,
 * which returns null outside the list.
 */
package com.vallabex.fetalheartrate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.db.HistoryBean;

import java.util.Collections;
import java.util.List;

/**
 * History items adapter
 */

public class HistoryListAdapter extends BaseAdapter {

    private final Context mContext;
    private List<HistoryBean> mHistoryList;

    /**
     * @param context     用于加载列表项布局的context
     * @param historyList 历史记录列表，按倒序显示
     */
    public HistoryListAdapter(Context context, List<HistoryBean> historyList) {
        mContext = context;
        setHistoryList(historyList);
    }

    /**
     * Reverses the given list itself, not a copy; passing the same list twice restores its
     * original order, and a null list makes Collections.reverse throw.
     */
    public void setHistoryList(List<HistoryBean> historyList) {
        //倒序显示（反转传入的列表）
        Collections.reverse(historyList);
        mHistoryList = historyList;
    }

    @Override
    public int getCount() {
        return mHistoryList != null ? mHistoryList.size() : 0;
    }

    @Override
    public HistoryBean getItem(int position) {
        if (mHistoryList != null && position >= 0 && position < mHistoryList.size()) {
            return mHistoryList.get(position);
        } else {
            return null;
        }
    }

    /**
     * Returns -1 for any position outside the list or while the list is null.
     */
    public int getHistoryId(int position) {
        HistoryBean historyBean = getItem(position);
        if (historyBean != null) {
            return historyBean.getId();
        } else {
            return -1;
        }
    }

    /**
     * Only changes the data; the view shows the change once notifyDataSetChanged is called.
     */
    public void removeItem(int position) {
        if (mHistoryList != null && position >= 0 && position < mHistoryList.size()) {
            mHistoryList.remove(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; stored ids come from getHistoryId instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as a tag, so inflation and findViewById
        // run only for new rows.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_list_history, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HistoryBean historyInfo = getItem(position);
        if (historyInfo != null) {
            // Expects the time text to contain a space, a date followed by a time; the first two
            // pieces fill the two columns, and text without a space throws on strings[1].
            String[] strings = historyInfo.getTime().split(" ");
            holder.tv_history_date.setText(strings[0]);
            holder.tv_history_time.setText(strings[1]);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_history_date;
        TextView tv_history_time;

        ViewHolder(View view) {
            this.tv_history_date = view.findViewById(R.id.tv_history_date);
            this.tv_history_time = view.findViewById(R.id.tv_history_time);
        }
    }
}
