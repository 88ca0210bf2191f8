/*
 * Supplies one scan filter that matches advertisements listing EDDYSTONE_UUID among their service
 * UUIDs.
 */
package scanfilter;

import android.bluetooth.le.ScanFilter;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

class EddystoneFilter implements ScanFilterProvider {
    private static final ParcelUuid EDDYSTONE_UUID = new ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

    EddystoneFilter() {
    }

    @Override
    public List<ScanFilter> getScanFilters() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // Only the service UUID is set, so no name, address or data criteria narrow the match.
        builder.setServiceUuid(EDDYSTONE_UUID);
        return Collections.singletonList(builder.build());
    }

    @Override
    public String toString() {
        return "EddystoneFilter{}";
    }
}
