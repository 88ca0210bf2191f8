/*
 * Supplies no scan filters, so a packet type mapped here adds nothing to the registry's merged
 * set.
 */
package scanfilter;

import android.bluetooth.le.ScanFilter;

import java.util.Collections;
import java.util.List;

class NullFilter implements ScanFilterProvider {
    NullFilter() {
    }

    @Override
    public List<ScanFilter> getScanFilters() {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return "NullFilter{}";
    }
}
