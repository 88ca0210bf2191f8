/*
 * Keeps packet filters in insertion order, without duplicates, and hands each scan result to every
 * filter in turn, discarding each matches result.
 */
package beacon.parser;

import java.util.LinkedHashSet;
import java.util.Set;

public class FilterChain {

    private Set<PacketFilter> filters;

    public FilterChain(int cacheSize) {
        // keeps insertion order
        filters = new LinkedHashSet<>(cacheSize);
    }

    public void addFilter(PacketFilter filter) {
        filters.add(filter);
    }

    public void dispatch(ScanResult2 scanResult2) {
        for (PacketFilter filter : filters) {
            filter.matches(scanResult2);
        }
    }
}
