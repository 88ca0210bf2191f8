/*
 * Decodes frames found in service data under eddystoneUuid into Eddystone objects. parseFrame
 * first checks that the service is present, then tests UID, URL and telemetry frame kinds in that
 * order, returning the first match or null. UID and URL are told apart by the high nibble of
 * service data byte 0. Telemetry is recognized, and its fields are read, at fixed offsets in the
 * raw advertisement bytes. A URL is rebuilt from a prefix table entry plus body bytes, where codes
 * found in the suffix table expand to domain endings.
 */
package beacon.parser;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import scanrecord.AdvertisementData;
import ble.FixedPointCodec;
import bytes.ByteStrings;
import cache.CacheConfig;
import com.estimote.coresdk.recognition.packets.Eddystone;
import com.estimote.coresdk.recognition.packets.EddystoneTelemetry;
import com.estimote.coresdk.recognition.utils.MacAddress;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EddystoneParser extends BeaconParser<Eddystone> {

    /**
     * Keyed by the low nibble of service data byte 2. The static block at the end of the class
     * fills it.
     */
    private static final Map<Byte, String> urlSchemePrefixes;

    /**
     * A body byte found in this table is replaced by its text, and any other byte is appended as a
     * char.
     */
    private static final Map<Byte, String> urlSchemeSuffixes;

    private static final ParcelUuid eddystoneUuid = new ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

    public EddystoneParser(CacheConfig scanSettings, ParseCallback<Eddystone> callback) {
        super(scanSettings, callback);
    }

    /**
     * Walks from offset to the end of the array, expanding each byte through the suffix table or
     * casting it to a char. For example, bytes 'a', 'b', 0x07 give "ab.com". An offset at or past
     * the end yields an empty string.
     */
    public static String decodeUrlBytes(byte[] byteArray, int offset) {
        StringBuilder sb = new StringBuilder();
        for (int index = offset; index < byteArray.length; index++) {
            String expanded = expandUrlSuffix(byteArray[index]);
            if (expanded != null) {
                sb.append(expanded);
            } else {
                sb.append((char) byteArray[index]);
            }
        }
        return sb.toString();
    }
    private int unsignedByte(byte b) {
        return b & 0xFF;
    }

    private EddystoneTelemetry parseTelemetry(AdvertisementData advertisementData) {
        // Telemetry fields sit at fixed raw offsets: version 12, voltage 13-14, PDU count
        // 17-20, uptime 21-24.
        int version = unsignedByte(advertisementData.getBytes()[12]);
        // Reads a big-endian unsigned 16-bit value at raw offset 13 and decodes it with
        // FixedPointCodec, passing 16.
        double voltage = FixedPointCodec.decode(readUnsignedShort(advertisementData.getBytes(), 13), 16);
        double batteryLevel = voltage / 256;
        // The mask restores the unsigned value when the top byte is 0x80 or more and the int has
        // gone negative. For example, FF FF FF FF gives 4294967295 instead of -1.
        long pduCount = readUnsignedInt(advertisementData.getBytes(), 17) & 0xFFFFFFFFL;
        // The raw count is multiplied by 100, so a count of 36 gives 3600.
        long secondsSinceBoot = (readUnsignedInt(advertisementData.getBytes(), 21) & 0xFFFFFFFFL) * 100L;
        return new EddystoneTelemetry(
                version,
                batteryLevel,
                pduCount,
                secondsSinceBoot);
    }

    /**
     * This check is static, so ConfigurableDeviceParser calls it as well. It requires the UUID to
     * be listed and the service data under it to be non-empty.
     */
    public static boolean hasEddystoneServiceData(AdvertisementData advertisementData) {

        return advertisementData != null
                && advertisementData.getServiceUuids() != null
                && advertisementData.getServiceUuids().contains(eddystoneUuid)
                && advertisementData.getServiceData(eddystoneUuid) != null
                && advertisementData.getServiceData(eddystoneUuid).length > 0;
    }

    private boolean isTelemetryFrame(AdvertisementData advertisementData) {

        // Unlike the UID and URL checks, this reads raw advertisement byte 11 instead of service
        // data byte 0. It matches when the high nibble of that byte is 2.
        return (advertisementData.getBytes()[11] & 0xF0) == 0x20;
    }

    private boolean isUidFrame(AdvertisementData advertisementData) {
        byte[] serviceData = advertisementData.getServiceData(eddystoneUuid);
        // Since this check runs first, any frame byte from 0x00 to 0x0F is treated as a UID frame.
        return serviceData != null && (serviceData[0] & 0xF0) == 0x00;
    }

    private boolean isUrlFrame(AdvertisementData advertisementData) {
        byte[] serviceData = advertisementData.getServiceData(eddystoneUuid);
        return serviceData != null && (serviceData[0] & 0xF0) == 0x10;
    }

    /**
     * Big-endian, so bytes 0x01 0x02 give 258.
     */
    private int readUnsignedShort(byte[] bytes, int offset) {
        return unsignedByte(bytes[offset + 1]) + (unsignedByte(bytes[offset]) << 8);
    }

    private int readUnsignedInt(byte[] bytes, int offset) {
        return (unsignedByte(bytes[offset]) << 24)
                + (unsignedByte(bytes[offset + 1]) << 16)
                + (unsignedByte(bytes[offset + 2]) << 8)
                + (unsignedByte(bytes[offset + 3]));
    }

    public static String parseUrl(AdvertisementData advertisementData) {
        if (advertisementData.getServiceData(eddystoneUuid).length < 3) {
            return "";
        }
        return expandUrlPrefix((byte) (advertisementData.getServiceData(eddystoneUuid)[2] & 0xF)) + decodeUrlBytes(advertisementData.getServiceData(eddystoneUuid), 3);
    }

    public static String expandUrlSuffix(byte suffix) {
        return urlSchemeSuffixes.get(suffix);
    }

    public static String expandUrlPrefix(byte prefix) {
        String urlPrefix = urlSchemePrefixes.get(prefix);
        if (urlPrefix == null) {
            urlPrefix = "http://";
        }
        return urlPrefix;
    }

    public Eddystone parseFrame(BluetoothDevice device, int rssi, AdvertisementData advertisementData, long timestampOffset, Date timestamp) {
        if (hasEddystoneServiceData(advertisementData)) {
            // The frame byte is passed through unchanged for UID and URL results, while telemetry
            // results get 0x00 instead.
            byte frameType = advertisementData.getServiceData(eddystoneUuid)[0];
            if (isUidFrame(advertisementData)) {
                // UID fields come from raw advertisement bytes: 10 bytes starting at index 13 and
                // 6 bytes starting at index 23.
                return new Eddystone(
                        MacAddress.fromString(device.getAddress()),
                        frameType,
                        rssi,
                        timestamp,
                        ByteStrings.slice(advertisementData.getBytes(), 13, 10).toByteArray(),
                        ByteStrings.slice(advertisementData.getBytes(), 23, 6).toByteArray(),
                        null,
                        null,
                        null,
                        null
                );
            }

            if (isUrlFrame(advertisementData)) {
                return new Eddystone(
                        MacAddress.fromString(device.getAddress()),
                        frameType,
                        rssi,
                        timestamp,
                        null,
                        null,
                        parseUrl(advertisementData),
                        null,
                        null,
                        null
                );
            }

            if (isTelemetryFrame(advertisementData)) {
                // Only telemetry results carry timestampOffset and the parsed telemetry.
                return new Eddystone(
                        MacAddress.fromString(device.getAddress()),
                        (byte) 0x00,
                        rssi,
                        timestamp,
                        null,
                        null,
                        null,
                        timestampOffset,
                        parseTelemetry(advertisementData),
                        null
                );
            }
        }
        return null;
    }

    @Override
    public Eddystone parse(ScanResult2 scanResult) {
        return parseFrame(scanResult.device, scanResult.rssi, scanResult.scanRecord, scanResult.timestampOffset, scanResult.getTimestamp());
    }

    static {
        // Runs when the class loads, before any static decode method can use the tables. Both maps
        // are wrapped as unmodifiable.
        Map<Byte, String> schemeSuffixes = new HashMap<>();
        schemeSuffixes.put((byte) 0x00, ".com/");
        schemeSuffixes.put((byte) 0x01, ".org/");
        schemeSuffixes.put((byte) 0x02, ".edu/");
        schemeSuffixes.put((byte) 0x03, ".net/");
        schemeSuffixes.put((byte) 0x04, ".info/");
        schemeSuffixes.put((byte) 0x05, ".biz/");
        schemeSuffixes.put((byte) 0x06, ".gov/");
        schemeSuffixes.put((byte) 0x07, ".com");
        schemeSuffixes.put((byte) 0x08, ".org");
        schemeSuffixes.put((byte) 0x09, ".edu");
        schemeSuffixes.put((byte) 0x0a, ".net");
        schemeSuffixes.put((byte) 0x0b, ".info");
        schemeSuffixes.put((byte) 0x0c, ".biz");
        schemeSuffixes.put((byte) 0x0d, ".gov");
        urlSchemeSuffixes = Collections.unmodifiableMap(schemeSuffixes);

        Map<Byte, String> schemePrefixes = new HashMap<>();
        schemePrefixes.put((byte) 0x00, "http://www.");
        schemePrefixes.put((byte) 0x01, "https://www.");
        schemePrefixes.put((byte) 0x02, "http://");
        schemePrefixes.put((byte) 0x03, "https://");
        urlSchemePrefixes = Collections.unmodifiableMap(schemePrefixes);
    }
}
