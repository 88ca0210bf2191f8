// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, v2 API; JitPack only, not served here):
// one chart value and the index of its x label. Written from the app's callers.
package com.github.mikephil.charting.data;

public class Entry {
    private float val;
    private int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
