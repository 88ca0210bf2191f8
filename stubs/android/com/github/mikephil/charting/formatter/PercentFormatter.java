// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, v2 API; JitPack only, not served here):
// shows a value with one decimal and a percent sign. Written from the app's callers.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex) {
        return format.format(value) + " %";
    }
}
