package com.vallabex.fetalheartrate.ui.monitorView;

/**
 * Callback receiving a sample's trace index and bpm, called on the main thread.
 */
public interface OnFhrListener {
    void onFhrChanged(int index, int fhr);
}
