/*
 * Maps each requested region or packet type to the provider that produces its Android scan
 * filters.
 */
package scanfilter;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.PacketType;

public class DefaultScanFilterFactory implements ScanFilterFactory {
    @Override
    public ScanFilterProvider createBeaconFilter(BeaconRegion r) {
        return new BeaconRegionFilter(r);
    }

    @Override
    public ScanFilterProvider createMirrorFilter(MirrorRegion r) {
        // Every mirror region yields the same MirrorFilter as the MIRROR packet type.
        return new MirrorFilter();
    }

    @Override
    public ScanFilterProvider createPacketFilter(PacketType packetType) {
        // Both Estimote packet types share one service-UUID filter, and all five Eddystone types
        // share one Eddystone filter. So adding several of them registers identical filters under
        // separate keys. Any other type gets a NullFilter, which adds nothing.
        switch (packetType) {
            case ESTIMOTE_TELEMETRY:
            case ESTIMOTE_LOCATION:
                return new EstimoteServiceFilter();
            case NEARABLE:
                return new NearableFilter();
            case MIRROR:
                return new MirrorFilter();
            case EDDYSTONE_EID:
            case EDDYSTONE_TELEMETRY:
            case EDDYSTONE_GENERAL:
            case EDDYSTONE_UID:
            case EDDYSTONE_URL:
                return new EddystoneFilter();
            default:
                return new NullFilter();
        }
    }
}
