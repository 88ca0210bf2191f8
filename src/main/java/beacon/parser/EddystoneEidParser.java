package beacon.parser;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import scanrecord.AdvertisementData;
import bytes.ByteStrings;
import cache.CacheConfig;
import com.estimote.coresdk.recognition.packets.EddystoneEidPacket;
import com.estimote.coresdk.recognition.utils.MacAddress;

import java.util.UUID;

/**
 * Yields a result only for Eddystone packets whose raw record byte 11 has high nibble 0x3.
 */
public class EddystoneEidParser extends BeaconParser<EddystoneEidPacket> {

    private static final ParcelUuid eddystoneUuid = new ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

    public EddystoneEidParser(CacheConfig scanSettings, ParseCallback<EddystoneEidPacket> callback) {
        super(scanSettings, callback);
    }

    /**
     * Does the given advertisementData contain an eddystone service.
     *
     * @param advertisementData the advertisementData to check
     * @return true if this is an eddystone service
     */
    public boolean hasEddystoneService(AdvertisementData advertisementData) {
        return advertisementData != null
                && advertisementData.getServiceUuids() != null
                && advertisementData.getServiceUuids().contains(eddystoneUuid)
                && advertisementData.getServiceData(eddystoneUuid) != null
                && advertisementData.getServiceData(eddystoneUuid).length > 0;
    }

    /**
     * Offset 11 is a position in the raw scan record bytes, not in the service data.
     */
    public boolean isEidFrame(AdvertisementData advertisementData) {
        return (advertisementData.getBytes()[11] & 0xF0) == 0x30;
    }

    /**
     * Parse the advertisementData record into an Eid.
     *
     * @param device                 who transmitted this packet
     * @param rssi                   received signal strength indicator for this packet
     * @param advertisementData scanRecord bytes from the scanner
     * @param timestampOffset        advertisement packets received time
     * @return eid packet or null if "advertisementData" doesn't contain an eid
     */
    public EddystoneEidPacket parseEid(BluetoothDevice device, int rssi, AdvertisementData advertisementData, long timestampOffset) {
        // The service check runs first, so the raw bytes are inspected only when Eddystone service
        // data is present.
        if (hasEddystoneService(advertisementData) && isEidFrame(advertisementData)) {
            // Tx power is raw byte 12, and the identifier is the 8 bytes from raw offset 13.
            byte txPowerLevel = advertisementData.getBytes()[12];
            MacAddress macAddress = MacAddress.fromString(device.getAddress());
            return new EddystoneEidPacket(
                    macAddress,
                    txPowerLevel,
                    rssi,
                    ByteStrings.slice(advertisementData.getBytes(), 13, 8));
        }
        return null;
    }

    @Override
    protected EddystoneEidPacket parse(ScanResult2 scanResult) {
        return parseEid(scanResult.device, scanResult.rssi, scanResult.scanRecord, scanResult.timestampOffset);
    }
}
