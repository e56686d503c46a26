/*
 * Stores history records in one SQLite table at schema version 1 and loads them back. insert
 * flattens a record's samples into the fhr text column. The private query turns rows back into
 * HistoryBean objects by parsing that text and setting the generated id, and both queryAll and
 * query(id) go through it. The helper opens the database on first use, and callers close the
 * helper when they are done with it.
 */
package com.vallabex.fetalheartrate.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallabex.fetalheartrate.ui.monitorView.FHRData;

import java.util.ArrayList;
import java.util.List;

/**
 * The store of history records. The samples are kept as one text, comma-separated, a quickening
 * sample marked with a trailing '*'.
 */
public class HistoryDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "history.db";
    private static final String TABLE = "history";
    private static final String[] COLUMNS = {"id", "time", "fhr", "audio"};

    public HistoryDB(Context context) {
        // Schema version 1 with an empty onUpgrade, so raising the number would leave the table
        // exactly as it is.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns increasing ids, so ordering by id gives the order in which records were
        // inserted.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, fhr TEXT, audio TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(HistoryBean history) {
        StringBuilder fhr = new StringBuilder();
        for (FHRData data : history.getFhrData()) {
            // A comma goes only between samples, so a record with no samples is stored as an empty
            // string. For example, samples 140, 142 (quickening) and 0 are stored as "140,142*,0".
            if (fhr.length() > 0) fhr.append(',');
            fhr.append(data.getFhr());
            if (data.isQuickening()) fhr.append('*');
        }
        ContentValues values = new ContentValues();
        values.put("time", history.getTime());
        values.put("fhr", fhr.toString());
        values.put("audio", history.getAudioFile());
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * All records, oldest first.
     */
    public List<HistoryBean> queryAll() {
        return query(null, null);
    }

    public HistoryBean query(int id) {
        List<HistoryBean> list = query("id = ?", new String[]{String.valueOf(id)});
        // null when no row has this id.
        return list.isEmpty() ? null : list.get(0);
    }

    public void delete(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    private List<HistoryBean> query(String selection, String[] args) {
        List<HistoryBean> list = new ArrayList<>();
        // Columns are read back below by their position in COLUMNS, so getString and getInt
        // indices 0 to 3 must match that array's order.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                List<FHRData> fhrData = new ArrayList<>();
                // An empty fhr text splits into one empty string, which the next line skips, so
                // the record has no samples.
                for (String sample : cursor.getString(2).split(",")) {
                    if (sample.isEmpty()) continue;
                    boolean quickening = sample.endsWith("*");
                    // "142*" gives fhr 142 with quickening true. Any text that is not a number
                    // throws NumberFormatException out of the query.
                    int fhr = Integer.parseInt(quickening ? sample.substring(0, sample.length() - 1) : sample);
                    fhrData.add(new FHRData(fhr, quickening));
                }
                HistoryBean history = new HistoryBean(cursor.getString(1), fhrData, cursor.getString(3));
                history.setId(cursor.getInt(0));
                list.add(history);
            }
        } finally {
            // The cursor is closed even when parsing throws.
            cursor.close();
        }
        return list;
    }
}
