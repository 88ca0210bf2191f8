/*
 * Holds Eddystone, classic Eddystone and device-information service identifiers as private
 * ParcelUuid constants.
 */
package app.filter

import android.os.ParcelUuid

import java.util.UUID

class ServiceUuidConfig {
    /**
     * All three share the Bluetooth base UUID suffix and differ only in their first segment.
     */
    private val GENERAL_SERVICE_ID_EDDYSTONE = ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));
    private val GENERAL_SERVICE_ID_CLASSIC_EDDYSTONE = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));
    private val GENERAL_SERVICE_ID_DEVICE_INFORMATION = ParcelUuid(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
}
