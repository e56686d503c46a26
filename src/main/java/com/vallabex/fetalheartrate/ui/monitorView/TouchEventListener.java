package com.vallabex.fetalheartrate.ui.monitorView;

/**
 * Notified on ACTION_DOWN and ACTION_UP only; drags are not reported.
 */
public interface TouchEventListener {

    // when the finger touch the screen
    void onTouchDown();

    // when the finger stop touch the screen
    void onTouchUp();

}
