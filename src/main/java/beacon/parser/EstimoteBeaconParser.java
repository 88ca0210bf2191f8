/*
 * Turns two advertisement shapes into Beacon objects. In the first, a record named exactly
 * "estimote" has an empty manufacturer map and, as its only service data, a 7-byte deviceInfoUuid
 * entry. It yields SECURE_UUID, a major and minor of -1, and the power from entry byte 6. In the
 * second, a 23-byte manufacturer entry under id 76 that starts with 2, 21 yields a UUID, major,
 * minor and power read from fixed offsets. Both shapes calibrate the RSSI through scanSettings.
 */
package beacon.parser;

import android.os.ParcelUuid;

import scanrecord.AdvertisementData;
import cache.CacheConfig;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.recognition.utils.SecureUuid;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.Arrays;
import java.util.UUID;

public class EstimoteBeaconParser extends BeaconParser<Beacon> {


    private static final ParcelUuid deviceInfoUuid = ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    public EstimoteBeaconParser(CacheConfig scanSettings, ParseCallback<Beacon> callback) {
        super(scanSettings, callback);
    }

    @Override
    public Beacon parse(ScanResult2 scanResult) {

        AdvertisementData advertisementData = scanResult.scanRecord;

        // The name comparison is case-sensitive here, unlike in ConfigurableDeviceParser. The
        // manufacturer map must exist but be empty.
        if ("estimote".equals(advertisementData.getDeviceName())
                && advertisementData.getManufacturerDataMap() != null
                && advertisementData.getManufacturerDataMap().size() == 0
                && advertisementData.getServiceDataMap().size() == 1
                && advertisementData.getServiceDataMap().containsKey(deviceInfoUuid)
                && advertisementData.getServiceDataMap().get(deviceInfoUuid).length == 7) {
            byte txPowerLevel = advertisementData.getServiceData(deviceInfoUuid)[6];
            // This branch builds its Date from timestampOffset, while the second branch uses
            // scanResult.getTimestamp().
            return new Beacon(
                    SecureUuid.SECURE_UUID,
                    MacAddress.fromString(scanResult.device.getAddress()),
                    -1,
                    -1,
                    txPowerLevel,
                    calibratedRssi(scanResult),
                    new Date(scanResult.timestampOffset));
        }
        if (advertisementData.getManufacturerDataMap() != null && advertisementData.getManufacturerData(76) != null
                && advertisementData.getManufacturerData(76).length == 23
                && advertisementData.getManufacturerData(76)[0] == 2 && advertisementData.getManufacturerData(76)[1] == 21) {
            // Beacon
            byte[] data = advertisementData.getManufacturerData(76);
            byte[] uuidBytes = Arrays.copyOfRange(data, 2, 18);
            byte[] majorBytes = Arrays.copyOfRange(data, 18, 20);
            byte[] minorBytes = Arrays.copyOfRange(data, 20, 22);
            // Index 22 is kept as a signed byte.
            byte txPowerLevel = data[data.length - 1];
            ByteBuffer buf = ByteBuffer.wrap(uuidBytes);
            // Bytes 2 to 17 are read big-endian as two longs, with the most significant half
            // first.
            UUID uuid = new UUID(buf.getLong(), buf.getLong());
            // Big-endian unsigned 16-bit, so bytes 0x01 0x2C give 300.
            int major = (unsignedByte(majorBytes[0]) * 256) + unsignedByte(majorBytes[1]);
            int minor = (unsignedByte(minorBytes[0]) * 256) + unsignedByte(minorBytes[1]);
            return new Beacon(
                    uuid,
                    MacAddress.fromString(scanResult.device.getAddress()),
                    major,
                    minor,
                    txPowerLevel,
                    calibratedRssi(scanResult),
                    scanResult.getTimestamp());
        }
        return null;
    }

    private int unsignedByte(byte b) {
        return b & 0xFF;
    }
    private int calibratedRssi(ScanResult2 scanResult) {
        return scanSettings.calibrate(scanResult.device, scanResult.rssi, scanResult.timestampOffset);
    }
}
