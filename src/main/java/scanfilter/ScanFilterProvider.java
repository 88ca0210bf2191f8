/*
 * Contract for anything that yields Android scan filters; the list may be empty.
 */
package scanfilter;

import android.bluetooth.le.ScanFilter;

import java.util.List;

public interface ScanFilterProvider {
    List<ScanFilter> getScanFilters();
}
