/*
 * Supplies one scan filter matching advertisements that list ESTIMOTE_SERVICE_UUID as a service
 * UUID; the factory uses it for the telemetry and location packet types.
 */
package scanfilter;

import android.bluetooth.le.ScanFilter;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

class EstimoteServiceFilter implements ScanFilterProvider {
    private static final ParcelUuid ESTIMOTE_SERVICE_UUID = new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

    EstimoteServiceFilter() {
    }

    @Override
    public List<ScanFilter> getScanFilters() {
        // MirrorFilter uses the same UUID but matches its service data instead of the UUID list.
        return Collections.singletonList(new ScanFilter.Builder().setServiceUuid(ESTIMOTE_SERVICE_UUID).build());
    }

    @Override
    public String toString() {
        return "EstimoteServiceFilter{}";
    }
}
