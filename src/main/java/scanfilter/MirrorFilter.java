/*
 * Supplies one scan filter matching service data under ESTIMOTE_SERVICE_UUID that starts with a
 * fixed one-byte value. It serves both mirror regions and the MIRROR packet type.
 */
package scanfilter;

import android.bluetooth.le.ScanFilter;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

class MirrorFilter implements ScanFilterProvider {
    private static final ParcelUuid ESTIMOTE_SERVICE_UUID = new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

    MirrorFilter() {
    }

    private static ScanFilter buildMirrorFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // No mask is given, so this byte must equal the first byte of that service data; the bytes
        // after it are not checked.
        builder.setServiceData(ESTIMOTE_SERVICE_UUID, new byte[]{(byte) 6});
        return builder.build();
    }

    @Override
    public List<ScanFilter> getScanFilters() {
        return Collections.singletonList(buildMirrorFilter());
    }

    @Override
    public String toString() {
        return "MirrorFilter{}";
    }
}
