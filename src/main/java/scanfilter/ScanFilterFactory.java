/*
 * Creates the provider for a beacon region, a mirror region or a packet type;
 * DefaultFilterRegistry calls it on each add and stores the result.
 */
package scanfilter;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.PacketType;

public interface ScanFilterFactory {
    ScanFilterProvider createBeaconFilter(BeaconRegion beaconRegion);

    ScanFilterProvider createMirrorFilter(MirrorRegion mirrorRegion);

    ScanFilterProvider createPacketFilter(PacketType packetType);
}
