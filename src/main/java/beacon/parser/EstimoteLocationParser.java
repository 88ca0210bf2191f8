/*
 * Decodes location frames from service data under estimoteLocationUuid into EstimoteLocation
 * objects, calibrating the RSSI through scanSettings. The high nibble of byte 0 selects the
 * layout: zero means a compact layout, and anything else means a full layout. Each layout yields a
 * device id, a power byte and a channel taken from advertisingChannels.
 */
package beacon.parser;

import android.os.ParcelUuid;

import scanrecord.AdvertisementData;
import cache.CacheConfig;
import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.recognition.packets.EstimoteLocation;
import com.estimote.coresdk.recognition.utils.DeviceId;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.UUID;

public class EstimoteLocationParser extends BeaconParser<EstimoteLocation> {

    private static final ParcelUuid estimoteLocationUuid = new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));
    private static int[] advertisingChannels = new int[]{0, 37, 38, 39};

    public EstimoteLocationParser(CacheConfig scanSettings, ParseCallback<EstimoteLocation> callback) {
        super(scanSettings, callback);
    }

    private static boolean isLocationFrame(AdvertisementData advertisementData) {
        // The first byte under the UUID must have a low nibble of 1, so 0x01 and 0x11 both
        // qualify.
        return advertisementData != null
                && advertisementData.getServiceDataMap() != null
                && advertisementData.getServiceDataMap().size() != 0
                && advertisementData.getServiceData(estimoteLocationUuid) != null
                && (advertisementData.getServiceData(estimoteLocationUuid)[0] & 0xF) == 1;
    }

    /**
     * Only the low nibble is mapped. Codes 8 to 15 fall to the default, LEVEL_4, which is also the
     * result for code 6.
     */
    private BroadcastingPower toCloudLevel(byte bleLevel) {
        byte actualBleLevel = (byte) (bleLevel & 15);
        switch (actualBleLevel) {
            case 0:
                return BroadcastingPower.LEVEL_1;
            case 1:
                return BroadcastingPower.LEVEL_2;
            case 2:
                return BroadcastingPower.LEVEL_3;
            case 3:
                return BroadcastingPower.LEVEL_7;
            case 4:
                return BroadcastingPower.LEVEL_5;
            case 5:
                return BroadcastingPower.LEVEL_6;
            case 6:
                return BroadcastingPower.LEVEL_4;
            case 7:
                return BroadcastingPower.LEVEL_8;
            default:
                return BroadcastingPower.LEVEL_4;
        }
    }

    public EstimoteLocation parseLocation(AdvertisementData advertisementData, int rssi, Date timestamp) {
        if (!isLocationFrame(advertisementData)) {
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(advertisementData.getServiceData(estimoteLocationUuid));
        byte firstByte = buf.get();
        int flags = (firstByte & 0xF0) >> 4;
        boolean shuffled = flags == 0;
        // The compact layout reads an 8-byte id, while the full layout reads 16 bytes.
        byte[] id = new byte[(shuffled ? 8 : 16)];
        buf.get(id);
        DeviceId deviceId = DeviceId.fromBytes(id);
        byte typeAndSize = buf.get();
        byte size;
        byte bleLevel;
        // In the compact layout, one byte holds both values. The low nibble goes through
        // toCloudLevel and its dbm value is narrowed to a byte, and the high nibble is the size.
        // The full layout instead reads a separate size byte and uses typeAndSize itself as the
        // power.
        if (shuffled) {
            bleLevel = (byte) toCloudLevel(typeAndSize).dbm;
            size = (byte) ((byte) (typeAndSize >> 4) & 15);
        } else {
            size = buf.get();
            bleLevel = typeAndSize;
        }
        // Only the low two bits of size pick the channel. For example, size 6 (binary 110) gives
        // index 2, which is channel 38.
        return new EstimoteLocation(deviceId, rssi, bleLevel, advertisingChannels[size & 3], timestamp);
    }

    @Override
    protected EstimoteLocation parse(ScanResult2 scanResult) {
        return parseLocation(scanResult.scanRecord, scanSettings.calibrate(scanResult.device, scanResult.rssi, scanResult.timestampOffset), scanResult.getTimestamp());
    }
}
