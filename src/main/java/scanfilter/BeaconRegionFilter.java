/*
 * Builds the Android BLE scan filters for one beacon region. getScanFilters rebuilds two filters
 * from the stored region on each call: one needs the device name plus service data under
 * DEVICE_INFO_UUID, and one needs manufacturer data under id 76 that starts with a two-byte prefix
 * and the region's identifiers.
 */
package scanfilter;

import android.bluetooth.le.ScanFilter;
import android.os.ParcelUuid;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

import util.Logger;

class BeaconRegionFilter implements ScanFilterProvider {
    private static final ParcelUuid DEVICE_INFO_UUID = ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private final BeaconRegion region;

    BeaconRegionFilter(BeaconRegion region) {
        Logger.checkNotNull(region, "Beacon region cannot be null");
        this.region = region;
    }

    private static ScanFilter buildEstimoteFilter() {
        // Name and service data are both set, so a device must satisfy both to pass this filter.
        return new ScanFilter.Builder().setDeviceName("estimote").setServiceData(DEVICE_INFO_UUID, new byte[7], new byte[7]).build();
    }

    /**
     * Identifiers are written only as far as they are set: the major needs the UUID and the minor
     * needs the major. So UUID plus major gives 2 + 16 + 2 = 20 bytes, and no UUID gives just 2.
     */
    private static ScanFilter buildRegionFilter(BeaconRegion beaconRegion) {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        ByteArrayOutputStream manufacturerData = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(manufacturerData);
        try {
            // Fixed prefix, then the region's UUID and, when set, its two 16-bit identifiers.
            dataOutputStream.write(2);
            dataOutputStream.write(21);
            if (beaconRegion.getProximityUUID() != null) {
                // ByteBuffer is big-endian by default, so the UUID's 16 bytes come out most
                // significant first.
                ByteBuffer buffer = ByteBuffer.allocate(16);
                buffer.putLong(beaconRegion.getProximityUUID().getMostSignificantBits());
                buffer.putLong(beaconRegion.getProximityUUID().getLeastSignificantBits());
                dataOutputStream.write(buffer.array());
                if (beaconRegion.getMajor() != null) {
                    dataOutputStream.writeShort(beaconRegion.getMajor());
                    if (beaconRegion.getMinor() != null) {
                        dataOutputStream.writeShort(beaconRegion.getMinor());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no mask, these bytes must equal the start of the advertised data, so a region with
        // fewer identifiers matches more beacons.
        builder.setManufacturerData(76, manufacturerData.toByteArray());
        return builder.build();
    }

    @Override
    public List<ScanFilter> getScanFilters() {
        List<ScanFilter> filters = new LinkedList();
        // Android reports a result that matches any filter in the list, so these two are
        // alternatives, not joint conditions.
        filters.add(buildEstimoteFilter());
        filters.add(buildRegionFilter(this.region));
        return filters;
    }

    @Override
    public String toString() {
        return "BeaconRegionFilter{region=" + this.region + '}';
    }
}
