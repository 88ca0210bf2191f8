// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, v2 API; JitPack only, not served here):
// the legend entries of a chart. The colours list holds one colour per slice plus, last, a
// placeholder for the data-set label (the app's hand-built legends skip it). Written from the callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import java.util.ArrayList;
import java.util.List;

public class Legend {
    private boolean enabled = true;
    private int[] colors = new int[0];
    private String[] labels = new String[0];

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int[] getColors() {
        return colors;
    }

    public String getLabel(int index) {
        return labels[index];
    }

    public void setComputedEntries(List<Integer> sliceColors, List<String> sliceLabels, String setLabel) {
        int n = sliceColors.size();
        colors = new int[n + 1];
        labels = new String[n + 1];
        for (int i = 0; i < n; i++) {
            colors[i] = sliceColors.get(i);
            labels[i] = i < sliceLabels.size() ? sliceLabels.get(i) : "";
        }
        colors[n] = Color.TRANSPARENT;
        labels[n] = setLabel;
    }
}
