// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, v2 API; JitPack only, not served here):
// turns a drawn value into its label. Written from the app's callers.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface ValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
