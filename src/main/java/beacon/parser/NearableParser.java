/*
 * Decodes a fixed 20-byte manufacturer-data payload into a Nearable. isNearableScan screens the
 * record, parseNearable checks the leading byte and then reads each field from a fixed offset
 * through small private decoders, and buildRegion derives a beacon region from the hex id. Some
 * bytes are shared between decoders: byte 12 feeds both readTimeInterval and readVoltage, byte 13
 * carries the motion bit and the voltage bits, and byte 19 carries the mode bit and the power
 * nibble. A record that fails screening yields null.
 */
package beacon.parser;

import bytes.ByteStrings;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Nearable;

import cache.CacheConfig;
import scanrecord.AdvertisementData;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class NearableParser extends BeaconParser<Nearable> {


    public NearableParser(CacheConfig cacheConfig, ParseCallback<Nearable> parseCallback) {
        super(cacheConfig, parseCallback);
    }

    /**
     * Accepts only records whose service UUID list is present but empty and whose manufacturer
     * data under id 349 is exactly 20 bytes, so every fixed index up to 19 used below is in range.
     */
    public static boolean isNearableScan(AdvertisementData scanRecord) {

        return (scanRecord != null) &&
                ((scanRecord.getServiceUuids() != null) &&
                        (scanRecord.getServiceUuids().size() == 0)) &&
                (scanRecord.getManufacturerSpecificData(349) != null) &&
                (scanRecord.getManufacturerSpecificData(349).length == 20);
    }

    @Override
    protected Nearable parse(ScanResult2 scanResult) {
        return parseNearable(
                scanResult.scanRecord,
                scanResult.rssi,
                scanResult.getTimestamp()
        );
    }

    private Nearable parseNearable(AdvertisementData scanRecord, int rssi, Date timestamp) {

        if (!isNearableScan(scanRecord)) {
            return null;
        }

        byte[] data = scanRecord.getManufacturerSpecificData(349);

        byte tagSize = data[0];

        // tagSize should be 0x01
        if (tagSize != 0x01) {
            return null;
        }

        // 8 bytes of deviceId
        String deviceId = ByteStrings.wrap(data, 1, 8).toHexString();

        // Byte 10 goes to both version lookups, and byte 19 goes to both readMode and
        // toCloudLevel.
        Nearable.FirmwareState mode = readMode(data[19]);
        String hwVersion = readHardwareVersion(data[9]);
        String appFwVersion = readAppVersion(data[10]);
        String bootFwVersion = readBootVersion(data[10]);
        // The value stored as temp comes from readTimeInterval's signed fixed-point decoding of
        // bytes 11-12.
        double temp = readTimeInterval(data);
        boolean isMoving = isMoving(data[13]);
        double xAccel = readScaled(data[14]);
        double yAccel = readScaled(data[15]);
        double zAccel = readScaled(data[16]);
        long rotationInterval = decodeIntervalSeconds(data[17]);
        long moveInterval = decodeIntervalSeconds(data[18]);

        // Bit 7 of byte 13 routes the single decoded voltage into exactly one of these two values,
        // and the other stays 0.0.
        double voltageOnCharge = voltageIfFlagClear(data);
        double voltageOnDischarge = voltageIfFlagSet(data);

        Nearable.BatteryLevel remainingBatteryLevel = proximityOf(
                voltageOnCharge, voltageOnDischarge
        );

        com.estimote.coresdk.cloud.model.BroadcastingPower absoluteRemainingBatteryLevel = toCloudLevel(data[19]);

        return new Nearable(
                deviceId,
                buildRegion(deviceId),
                mode,
                hwVersion,
                appFwVersion,
                bootFwVersion,
                temp,
                timestamp,
                rssi,
                isMoving,
                xAccel,
                yAccel,
                zAccel,
                rotationInterval,
                moveInterval,
                remainingBatteryLevel,
                absoluteRemainingBatteryLevel
        );
    }

    /**
     * Splits the hex id at characters 8 and 12. The first 8 complete a fixed UUID prefix, and the
     * next 4 and the rest are parsed as hex major and minor. For id 0011223344556677, major is
     * 0x4455 = 17493 and minor is 0x6677 = 26231. An id shorter than 12 characters throws.
     */
    private
    BeaconRegion buildRegion(String deviceID) {

        String proximityUuidSuffix = deviceID.substring(0, 8);
        String majorString = deviceID.substring(8, 12);
        String minorString = deviceID.substring(12);

        UUID proximityUuid = UUID.fromString("d0d3fa86-ca76-45ec-9bd9-6af4" + proximityUuidSuffix);
        return new BeaconRegion(
                "nearable-" + deviceID,
                proximityUuid,
                Integer.parseInt(majorString, 16), Integer.parseInt(minorString, 16));
    }

    /**
     * Grades on chargingVoltage: 2.95 V and up is HIGH, 2.7 up to 2.95 is MEDIUM, above 0 is LOW,
     * and 0.0 is UNKNOWN. A value of 0.0 is what voltageIfFlagClear returns when bit 7 of byte 13
     * is set.
     */
    private Nearable.BatteryLevel proximityOf(double chargingVoltage, double dischargingVoltage) {
        final double BATTERY_VOLTAGE_FULL = 2.95;
        final double BATTERY_VOLTAGE_MIDDLE = 2.7;

        return (chargingVoltage >= BATTERY_VOLTAGE_FULL) ? Nearable.BatteryLevel.HIGH :
                (chargingVoltage < BATTERY_VOLTAGE_FULL && chargingVoltage >= BATTERY_VOLTAGE_MIDDLE) ?
                        Nearable.BatteryLevel.MEDIUM :
                        (chargingVoltage > 0.0) ? Nearable.BatteryLevel.LOW :
                                Nearable.BatteryLevel.UNKNOWN;
    }

    /**
     * Bit 6 set means APP. For example, 0x4F gives APP and 0x0F gives BOOTLOADER.
     */
    private Nearable.FirmwareState readMode(byte value) {
        final int MODE_NORMAL_MASK = 1 << 6;
        return ((value & MODE_NORMAL_MASK) == MODE_NORMAL_MASK) ?
                Nearable.FirmwareState.APP :
                Nearable.FirmwareState.BOOTLOADER;
    }

    private String readHardwareVersion(byte value) {

        switch (value) {
            case 0x01:
                return "D3.2";
            case 0x02:
                return "D3.3";
            case 0x03:
                return "D3.4";
            case 0x04:
                return "SB0";
            default:
                return "Unknown";
        }
    }

    /**
     * Tests bit 6 of byte 13. Bit 7 of the same byte instead selects the voltage reading.
     */
    private boolean isMoving(byte value) {
        final int IS_MOVING_MASK = 1 << 6;
        return (value & IS_MOVING_MASK) == IS_MOVING_MASK;
    }

    /**
     * The labels are cast to byte because 0x81 and 0x82 exceed the signed byte range and would
     * otherwise not be valid case labels in a byte switch.
     */
    private String readAppVersion(byte value) {
        switch (value) {
            case (byte) 0x81:
                return "SA1.0.0";
            case (byte) 0x82:
                return "SA1.0.1";
            default:
                return "Unknown";
        }
    }

    private double voltageIfFlagClear(byte[] data) {
        return ((data[13] & (byte) 0x80) != 0) ? 0.0 : readVoltage(data);
    }

    /**
     * Joins bytes 12 and 13 little-endian and keeps bits 4-13 as a 10-bit reading. It scales
     * 0-1023 to 0-3.6 V and rounds to three decimals. A reading of 840 gives 840 * 3.6 / 1023 =
     * 2.956 V.
     */
    private double readVoltage(byte[] data) {
        int rawVoltage = ((data[13] & 0xff) << 8) + (data[12] & 0xff);
        rawVoltage = (rawVoltage >>> 4) & 0x3ff;
        double voltage = rawVoltage * 3.5999999999999996 / 1023.;

        return Math.round(voltage * 1000) / 1000.;
    }

    private double voltageIfFlagSet(byte[] data) {
        return ((data[13] & (byte) 0x80) == 0) ? 0.0 : readVoltage(data);
    }

    /**
     * The top two bits pick the unit and the low six bits the count. The byte is sign-extended
     * before the shift, but masking with 3 keeps only its original top two bits. 0x85 gives 5
     * hours = 18000 s. 0xE2 gives unit 3 with count 34, which means (34 - 32) weeks = 1209600 s.
     */
    private long decodeIntervalSeconds(byte value) {
        byte units = (byte) ((value >>> 6) & 3);
        byte n = (byte) (value & 0x3f);
        long timeInterval;

        switch (units) {
            case 0:
                timeInterval = n;
                break;
            case 1:
                timeInterval = TimeUnit.MINUTES.toSeconds(n);
                break;
            case 2:
                timeInterval = TimeUnit.HOURS.toSeconds(n);
                break;
            default:
                if (n < 32) {
                    timeInterval = TimeUnit.DAYS.toSeconds(n);
                } else {
                    timeInterval = TimeUnit.DAYS.toSeconds(n - 32) * 7;
                }
                break;
        }

        return timeInterval;
    }

    private String readBootVersion(byte value) {

        switch (value) {

            case 0x01:
                return "SB1.0.0";
            default:
                return "Unknown";
        }
    }

    /**
     * Builds 12 bits from byte 11 and the low nibble of byte 12, then shifts them left 4 so bit 11
     * becomes the 16-bit sign bit. The result is read as signed 8.8 fixed point, rounded to three
     * decimals: up for positives, down for negatives. 0x190 becomes 0x1900 = 25.0. 0xFF0 becomes
     * 0xFF00, and 0x7F00 - 0x8000 = -256 gives -1.0.
     */
    private double readTimeInterval(byte[] data) {

        int tempTimeInterval = (data[11] & 0xff);
        tempTimeInterval = tempTimeInterval | ((data[12] & 0xff) << 8);
        tempTimeInterval = (tempTimeInterval & 0xfff) << 4;

        double timeInterval;

        if ((tempTimeInterval & 0x8000) == 0)
            timeInterval = Math.ceil((tempTimeInterval & 0xffff) / 256. * 1000);
        else
            timeInterval = Math.floor(((tempTimeInterval & 0x7fff) - 0x8000) / 256. * 1000);

        return timeInterval / 1000.;
    }

    /**
     * Signed byte times 15.625, so -64 maps to -1000.0 and 127 maps to 1984.375.
     */
    private double readScaled(byte value) {
        return value * 15.625;
    }

    /**
     * Uses the low nibble of byte 19. Values 0-7 map to power levels in a non-sequential order (3
     * gives LEVEL_7, 4 gives LEVEL_5), and 8-15 keep the LEVEL_4 default.
     */
    private com.estimote.coresdk.cloud.model.BroadcastingPower toCloudLevel(byte level) {

        double relativeLevel = (byte) (level & 0xf);

        com.estimote.coresdk.cloud.model.BroadcastingPower absoluteLevel = com.estimote.coresdk.cloud.model.BroadcastingPower.LEVEL_4;

        switch ((byte) relativeLevel) {
            case 0x0:
                absoluteLevel = com.estimote.coresdk.cloud.model.BroadcastingPower.LEVEL_1;
                break;
            case 0x1:
                absoluteLevel = com.estimote.coresdk.cloud.model.BroadcastingPower.LEVEL_2;
                break;
            case 0x2:
                absoluteLevel = com.estimote.coresdk.cloud.model.BroadcastingPower.LEVEL_3;
                break;
            case 0x3:
                absoluteLevel = com.estimote.coresdk.cloud.model.BroadcastingPower.LEVEL_7;
                break;
            case 0x4:
                absoluteLevel = com.estimote.coresdk.cloud.model.BroadcastingPower.LEVEL_5;
                break;
            case 0x5:
                absoluteLevel = com.estimote.coresdk.cloud.model.BroadcastingPower.LEVEL_6;
                break;
            case 0x6:
                absoluteLevel = com.estimote.coresdk.cloud.model.BroadcastingPower.LEVEL_4;
                break;
            case 0x7:
                absoluteLevel = com.estimote.coresdk.cloud.model.BroadcastingPower.LEVEL_8;
                break;
        }

        return absoluteLevel;
    }
}
