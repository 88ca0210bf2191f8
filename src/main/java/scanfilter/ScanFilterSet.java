/*
 * Holds the merged scan filters a registry hands out.
 */
package scanfilter;

import android.bluetooth.le.ScanFilter;

import java.util.Collections;
import java.util.List;

public class ScanFilterSet {
    private final List<ScanFilter> filters;

    public ScanFilterSet() {
        this.filters = Collections.emptyList();
    }

    public List<ScanFilter> getFilters() {
        return this.filters;
    }

    public ScanFilterSet(List<ScanFilter> filters) {
        // A read-only view, so changes later made to the caller's list still show through it.
        this.filters = Collections.unmodifiableList(filters);
    }
}
