/*
 * Supplies one scan filter, keyed on manufacturer id 349, for the NEARABLE packet type.
 */
package scanfilter;

import android.bluetooth.le.ScanFilter;

import java.util.Collections;
import java.util.List;

class NearableFilter implements ScanFilterProvider {
    NearableFilter() {
    }

    private ScanFilter buildNearableFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // The filter compares only the bytes given, so with none any manufacturer data under this
        // id matches.
        builder.setManufacturerData(349, new byte[0]);
        return builder.build();
    }

    @Override
    public List<ScanFilter> getScanFilters() {
        return Collections.singletonList(buildNearableFilter());
    }

    @Override
    public String toString() {
        return "NearableFilter{}";
    }
}
