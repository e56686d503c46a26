package com.vallabex.fetalheartrate.ui.monitorView;

/**
 * One drawn point of the trace; breakType 1 marks where the trace starts again after a break.
 */
public class FHRPoint {
    private float x;
    private final float y;
    private final boolean quickening;
    private int breakType;

    public FHRPoint(float x, float y, boolean quickening) {
        this.x = x;
        this.y = y;
        this.quickening = quickening;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public boolean isQuickening() {
        return quickening;
    }

    public int getBreakType() {
        return breakType;
    }

    public void setBreakType(int breakType) {
        this.breakType = breakType;
    }
}
