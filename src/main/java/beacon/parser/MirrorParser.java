/*
 * Recognises one kind of service-data advertisement and decodes it into a Mirror. isMirrorPacket
 * screens the record, then parse reads the payload in order from a ByteBuffer and adds the device
 * MAC, the calibrated signal and the timestamp.
 */
package beacon.parser;

import android.os.ParcelUuid;

import com.estimote.coresdk.recognition.packets.Mirror;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;

import cache.CacheConfig;
import scanrecord.AdvertisementData;

import java.nio.ByteBuffer;
import java.util.UUID;

public class MirrorParser extends BeaconParser<Mirror> {

    private static final ParcelUuid serviceUuid = new ParcelUuid(
            UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb")
    );

    public MirrorParser(CacheConfig cacheConfig, ParseCallback parseCallback) {
        super(cacheConfig, parseCallback);
    }

    /**
     * Needs a non-empty service UUID list and at least 18 bytes of service data whose first byte
     * has low nibble 6. For example, a first byte of 0x16 passes and 0x15 does not.
     */
    public static boolean isMirrorPacket(AdvertisementData scanRecord) {
        return (scanRecord != null) &&
                ((scanRecord.getServiceUuids() != null) &&
                        (scanRecord.getServiceUuids().size() != 0)) &&
                ((scanRecord.getServiceData(serviceUuid) != null) &&
                        (scanRecord.getServiceData(serviceUuid).length >= 18) &&
                        ((scanRecord.getServiceData(serviceUuid)[0] & (byte) 0xf) == 6));
    }

    @Override
    protected Mirror parse(ScanResult2 scanResult) {

        if (!isMirrorPacket(scanResult.scanRecord)) {
            return null;
        }

        MacAddress macAddress = MacAddress.fromString(scanResult.device.getAddress());
        // Payload read below: byte 0 is the header, bytes 1-16 the identifier, byte 17 the
        // firmware version, and an optional byte 18 holds flags.
        ByteBuffer buffer = ByteBuffer.wrap(scanResult.scanRecord.getServiceData(serviceUuid));

        byte protocolVersion = buffer.get();

        byte[] uidBytes = new byte[16];
        buffer.get(uidBytes);

        DeviceId deviceId = DeviceId.fromBytes(uidBytes);

        byte firmwareVersion = buffer.get();

        boolean hasProximityUuid = true; // defaults to true when the flags byte is missing
        if (buffer.hasRemaining()) {
            byte flags = buffer.get();
            // The byte is sign-extended, but masking with 0x80 still leaves 0 or 128, so any flags
            // value from 0x80 up sets hasProximityUuid.
            hasProximityUuid = (flags & 0x80) > 0;
        }

        return new Mirror(
                deviceId,
                macAddress,
                scanSettings.calibrate(scanResult.device, scanResult.rssi, scanResult.timestampOffset),
                firmwareVersion,
                hasProximityUuid,
                scanResult.getTimestamp()
        );
    }
}
