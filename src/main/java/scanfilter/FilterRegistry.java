/*
 * Contract for collecting the packet types and regions a scan should watch and merging them into
 * one ScanFilterSet.
 */
package scanfilter;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.PacketType;

public interface FilterRegistry {
    void addBeaconRegion(BeaconRegion beaconRegion);

    void addMirrorRegion(MirrorRegion mirrorRegion);

    void addPacketType(PacketType packetType);

    ScanFilterSet getFilters();

    /**
     * Takes the region identifier, the same key under which an added region is stored.
     */
    void removeBeaconRegion(String regionId);

    void removePacketType(PacketType packetType);
}
