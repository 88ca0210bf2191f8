/*
 * Keeps the filter providers currently requested, keyed by packet type, by region identifier and
 * by scan scope, and flattens them into one ScanFilterSet on demand. Add methods ask the factory
 * for a provider and store it, replacing any earlier entry under the same key. Beacon and mirror
 * regions share one map, so a mirror region with a beacon region's identifier replaces it.
 */
package scanfilter;

import android.bluetooth.le.ScanFilter;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.PacketType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import util.DebugLog;

class DefaultFilterRegistry implements FilterRegistry {
    private final ScanFilterFactory factory;
    private final Map<PacketType, ScanFilterProvider> packetFilters;
    private final Map<String, ScanFilterProvider> regionFilters;
    private final Map<ScanScope, ScanFilterProvider> scopeFilters;

    public DefaultFilterRegistry(ScanFilterFactory scanFilterFactory) {
        this.factory = scanFilterFactory;
        this.packetFilters = new HashMap();
        this.regionFilters = new HashMap();
        this.scopeFilters = new HashMap();
    }

    @Override
    public ScanFilterSet getFilters() {
        List<ScanFilter> filters = new LinkedList();
        for (ScanFilterProvider packetFilter : this.packetFilters.values()) {
            DebugLog.log(false, "Creating filter " + packetFilter.toString());
            filters.addAll(packetFilter.getScanFilters());
        }
        for (ScanFilterProvider regionFilter : this.regionFilters.values()) {
            DebugLog.log(false, "Creating filter " + regionFilter.toString());
            filters.addAll(regionFilter.getScanFilters());
        }
        for (ScanFilterProvider scopeFilter : this.scopeFilters.values()) {
            DebugLog.log(false, "Creating filter " + scopeFilter.toString());
            filters.addAll(scopeFilter.getScanFilters());
        }
        return new ScanFilterSet(filters);
    }

    @Override
    public void addBeaconRegion(BeaconRegion region) {
        // Adding a region again under the same identifier replaces its earlier provider.
        this.regionFilters.put(region.getIdentifier(), this.factory.createBeaconFilter(region));
    }

    @Override
    public void removePacketType(PacketType packetType) {
        // Removing a type that was never added leaves the map unchanged.
        this.packetFilters.remove(packetType);
    }

    @Override
    public void addPacketType(PacketType packetType) {
        this.packetFilters.put(packetType, this.factory.createPacketFilter(packetType));
    }

    @Override
    public void removeBeaconRegion(String id) {
        // Mirror regions live in the same map, so this also removes a mirror region with this
        // identifier.
        this.regionFilters.remove(id);
    }

    @Override
    public void addMirrorRegion(MirrorRegion region) {
        this.regionFilters.put(region.getIdentifier(), this.factory.createMirrorFilter(region));
    }
}
