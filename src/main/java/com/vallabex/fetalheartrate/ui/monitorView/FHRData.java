/*
 * Holds one fetal heart rate sample: a bpm value, where negative values serve as markers in the
 * monitor view, plus whether fetal movement was marked with it.
 */
package com.vallabex.fetalheartrate.ui.monitorView;

public class FHRData {
    private int fhr;            // 胎心率数值
    private boolean quickening;

    public FHRData(int fhr, boolean quickening) {
        this.fhr = fhr;
        this.quickening = quickening;
    }

    public int getFhr() {
        return fhr;
    }

    public void setFhr(int fhr) {
        this.fhr = fhr;
    }

    public boolean isQuickening() {
        return quickening;
    }

    public void setQuickening(boolean quickening) {
        this.quickening = quickening;
    }
}
