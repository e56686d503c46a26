package com.vallabex.fetalheartrate.db;

import com.vallabex.fetalheartrate.ui.monitorView.FHRData;

import java.util.List;

/**
 * One saved record: when it started ("yyyy-MM-dd HH:mm:ss"), its samples, one per 500 ms, and the
 * file of its sound.
 */
public class HistoryBean {
    private int id;
    private final String time;
    private final List<FHRData> fhrData;
    private final String audioFile;

    public HistoryBean(String time, List<FHRData> fhrData, String audioFile) {
        this.time = time;
        this.fhrData = fhrData;
        this.audioFile = audioFile;
    }

    public int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public List<FHRData> getFhrData() {
        return fhrData;
    }

    public String getAudioFile() {
        return audioFile;
    }
}
