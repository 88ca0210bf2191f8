/*
 * Registry that FilterRegistryFactory returns below Android level 21. Every add and remove call is
 * ignored, and getFilters returns an empty set whatever was requested.
 */
package scanfilter;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.PacketType;

class EmptyFilterRegistry implements FilterRegistry {
    EmptyFilterRegistry() {
    }

    @Override
    public ScanFilterSet getFilters() {
        // A new set on each call, backed by an immutable empty list.
        return new ScanFilterSet();
    }

    @Override
    public void addBeaconRegion(BeaconRegion region) {
    }

    @Override
    public void removePacketType(PacketType packetType) {
    }

    @Override
    public void addPacketType(PacketType packetType) {
    }

    @Override
    public void removeBeaconRegion(String budId) {
    }

    @Override
    public void addMirrorRegion(MirrorRegion region) {
    }
}
