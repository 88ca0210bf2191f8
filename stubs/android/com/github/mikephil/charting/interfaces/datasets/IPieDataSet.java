// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, v2 API; JitPack only, not served here):
// what the pie chart reads from a data set. Written from the app's callers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import java.util.List;

public interface IPieDataSet {
    List<Entry> getEntries();

    int getColor(int index);

    float getSliceSpace();

    float getSelectionShift();

    String getLabel();
}
