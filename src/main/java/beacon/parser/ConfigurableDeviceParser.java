/*
 * Recognizes connectable devices from scan records by trying three layouts in a fixed order. The
 * first is a service-data layout under nearableUuid, the second is a packet shape paired with a
 * device name, and the last is a decode through a private NearableParser. The first non-null
 * result wins. Nearable results need a MAC address. A connectable advert records the MAC for its
 * device id in macByDeviceId, and later non-connectable adverts from the same id reuse it, so that
 * map is state shared across calls on one instance.
 */
package beacon.parser;

import android.os.ParcelUuid;

import scanrecord.AdvertisementData;
import ble.UuidUtils;
import cache.CacheBuilder;
import cache.CacheConfig;
import cache.CacheMode;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import text.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ConfigurableDeviceParser extends BeaconParser<ConfigurableDevice> {

    private static final ParcelUuid nearableUuid = UuidUtils.fromBytes(new byte[]{(byte) 0x9A, (byte) 0xFE});
    private static final ParcelUuid deviceInfoUuid = ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * Only connectable nearable adverts fill this map. It is cleared all at once when it grows
     * past 100 entries, so lookups for older ids miss until a new connectable advert from that id
     * arrives.
     */
    private final Map<DeviceId, MacAddress> macByDeviceId = new HashMap<>();
    private NearableParser nearableDecoder;

    public ConfigurableDeviceParser(CacheConfig scanSettings, ParseCallback<ConfigurableDevice> callback) {
        super(scanSettings, callback);
        // This decoder is built with a NO_CACHE config and a null callback. Only its parse method
        // is called from this class.
        nearableDecoder = new NearableParser(new CacheBuilder(CacheMode.NO_CACHE).build(), null);
    }

    private ConfigurableDevice parseLocationBeacon(ScanResult2 scanResult) {
        AdvertisementData advertisementData = scanResult.scanRecord;
        byte[] nearableServiceData = (advertisementData.getServiceDataMap() != null)
                ? advertisementData.getServiceData(nearableUuid)
                : null;
        byte[] manufacturerData = (advertisementData.getManufacturerDataMap() != null)
                ? advertisementData.getManufacturerData(349)
                : null;
        // Check service data correctness.
        if (nearableServiceData != null
                && nearableServiceData.length > 4
                && (nearableServiceData[0] & 0xF) == 0
                && hasConnectableFlag(advertisementData)) {
            // For service data of length n, copies n-4 bytes starting at index 1 as the device id.
            // For example, a 20-byte payload gives a 16-byte id taken from bytes 1 to 16.
            byte[] deviceIdBytes = new byte[nearableServiceData.length - 4];
            System.arraycopy(nearableServiceData, 1, deviceIdBytes, 0, nearableServiceData.length - 4);
            byte[] versionBytes = new byte[3];
            // The version is read from fixed indexes 17 to 19, so a shorter payload throws here.
            // The catch in matches then logs it and reports no match.
            System.arraycopy(nearableServiceData, 17, versionBytes, 0, 3);
            // As a signed byte, (byte) 244 is -12, which is the same value parseNearable passes in
            // this argument position.
            byte temperature = (byte) 244;
            boolean batteryLow = false;
            boolean temperatureLow = false;
            // Check manufacturer data correctness.
            if (manufacturerData != null
                    && manufacturerData.length > 5
                    && (manufacturerData[0] & 0xFF) == 129) {
                // Byte 1 bit 0 sets batteryLow and bit 1 sets temperatureLow. Byte 5 replaces the
                // default temperature only when the leading byte is 129.
                batteryLow = (manufacturerData[1] & 1) > 0;
                temperatureLow = (manufacturerData[1] >> 1 & 1) > 0;
                temperature = manufacturerData[5];
            }
            return new ConfigurableDevice(
                    DeviceType.LOCATION_BEACON,
                    DeviceId.fromBytes(deviceIdBytes),
                    MacAddress.fromString(scanResult.device.getAddress()),
                    firmwareVersion(versionBytes),
                    hardwareVersion(versionBytes),
                    batteryLow,
                    temperatureLow,
                    scanResult.rssi,
                    temperature,
                    scanResult.timestampOffset);

        }
        return null;
    }

    /**
     * Returns a nearable only when a MAC is known. The MAC comes from this advert if it is
     * connectable, and is then remembered. Otherwise it comes from an earlier connectable advert
     * with the same id.
     */
    private ConfigurableDevice parseNearable(ScanResult2 scanResult) {
        Nearable nearable = nearableDecoder.parse(scanResult);
        if (nearable != null) {
            DeviceId deviceId = DeviceId.fromHexString(nearable.identifier);
            MacAddress mac;
            if (hasConnectableFlag(scanResult.scanRecord)) {
                mac = MacAddress.fromString(scanResult.device.getAddress());
                // Because trimming runs before the put, the map holds at most 101 entries. At 101
                // entries, the next connectable advert clears the map and then inserts its own
                // entry, leaving one.
                trimCache();
                macByDeviceId.put(deviceId, mac);
            } else {
                mac = macByDeviceId.get(deviceId);
            }
            if (mac != null) {
                return new ConfigurableDevice(
                        DeviceType.NEARABLE,
                        deviceId,
                        mac,
                        nearable.firmwareVersion,
                        nearable.hardwareVersion,
                        false,
                        false,
                        scanResult.rssi,
                        -12,
                        scanResult.timestampOffset);
            }
        }
        return null;
    }

    /**
     * Needs all three of the following: one of three payload shapes, a device name equal to "EST"
     * or "estimote" ignoring case, and the connectable flag. Firmware and hardware versions are
     * left empty.
     */
    private ConfigurableDevice parseProximityBeacon(ScanResult2 scanResult) {
        AdvertisementData advertisementData = scanResult.scanRecord;
        byte[] manufacturerData = (advertisementData.getManufacturerDataMap() != null)
                ? advertisementData.getManufacturerData(76)
                : null;
        boolean hasEddystoneServiceData = EddystoneParser.hasEddystoneServiceData(advertisementData);
        boolean manufacturerDataCorrect = (manufacturerData != null && manufacturerData.length > 0);
        boolean singleEstimoteServiceCorrect = isSingleEstimoteServiceOnly(manufacturerData, advertisementData);
        boolean deviceNamesCorrect = (StringUtils.equalsIgnoreCase("EST", advertisementData.getDeviceName())
                || StringUtils.equalsIgnoreCase("estimote", advertisementData.getDeviceName()));
        // Check at least one of the packet structures are correct and one of the device names are correct.
        if (
                (manufacturerDataCorrect || hasEddystoneServiceData || singleEstimoteServiceCorrect)
                        && (deviceNamesCorrect)
                        && hasConnectableFlag(advertisementData)) {
            int txPower = resolveTxPower(manufacturerData, advertisementData, hasEddystoneServiceData, manufacturerDataCorrect, singleEstimoteServiceCorrect);
            return new ConfigurableDevice(
                    DeviceType.PROXIMITY_BEACON,
                    DeviceId.fromHexString(scanResult.device.getAddress().replaceAll(":", "")),
                    MacAddress.fromString(scanResult.device.getAddress()),
                    "",
                    "",
                    false,
                    false,
                    scanResult.rssi,
                    txPower,
                    scanResult.timestampOffset);
        }
        return null;
    }

    private void trimCache() {
        if (macByDeviceId.size() > 100) {
            macByDeviceId.clear();
        }
    }

    /**
     * Builds the version from nibbles: the low nibble of byte 1, then the high and low nibbles of
     * byte 0. For example, bytes {0x23, 0x41, ...} give "1.2.3".
     */
    private String firmwareVersion(byte[] versionBytes) {
        return (versionBytes[1] & 15) + "." + ((versionBytes[0] & 240) >> 4) + "." + (versionBytes[0] & 15);
    }
    /**
     * Uses the high and low nibbles of byte 2, then the high nibble of byte 1. For example, byte 2
     * = 0x5A and byte 1 = 0x41 give "5.10.4".
     */
    private String hardwareVersion(byte[] versionBytes) {
        return ((versionBytes[2] & 240) >> 4) + "." + (versionBytes[2] & 15) + "." + ((versionBytes[1] & 240) >> 4);
    }

    /**
     * Picks a source in priority order. Eddystone service data wins and yields raw advertisement
     * byte 12 minus 41, so a byte of -20 gives -61. Next comes the last manufacturer byte, then
     * byte 6 of the 7-byte deviceInfoUuid entry, and otherwise 0.
     */
    private int resolveTxPower(byte[] manufacturerData, AdvertisementData advertisementData, boolean hasEddystoneServiceDataCorrect, boolean manufacturerDataCorrect, boolean singleEstimoteServiceCorrect) {
        return hasEddystoneServiceDataCorrect
                ? advertisementData.getBytes()[12] - 41
                : manufacturerDataCorrect
                ? manufacturerData[manufacturerData.length - 1]
                : singleEstimoteServiceCorrect
                ? advertisementData.getServiceData(deviceInfoUuid)[6]
                : 0;
    }

    /**
     * True when the only service data is a 7-byte device information entry and there is no manufacturer data.
     */
    private boolean isSingleEstimoteServiceOnly(byte[] manufacturerData, AdvertisementData advertisementData) {
        return advertisementData.getServiceDataMap() != null
                && advertisementData.getServiceDataMap().size() == 1
                && advertisementData.getServiceDataMap().containsKey(deviceInfoUuid)
                && advertisementData.getServiceDataMap().get(deviceInfoUuid).length == 7
                && manufacturerData == null;
    }
    private boolean hasConnectableFlag(AdvertisementData advertisementData) {
        // Tests bit 1 (value 2) of the advertising flags. For example, flags 0x06 pass and 0x04 do
        // not.
        return (advertisementData.getFlags() & 2) == 2;
    }

    /**
     * Because the location layout is tried first, a record that fits several layouts is reported
     * as a location beacon. The nearable decode runs last, and it is the only step that updates
     * macByDeviceId.
     */
    @Override
    protected ConfigurableDevice parse(ScanResult2 scanResult) {
        ConfigurableDevice parsedLocationBeacon = parseLocationBeacon(scanResult);
        if (parsedLocationBeacon != null) {
            return parsedLocationBeacon;
        }
        ConfigurableDevice parsedProximityBeacon = parseProximityBeacon(scanResult);
        if (parsedProximityBeacon != null) {
            return parsedProximityBeacon;
        }
        return parseNearable(scanResult);
    }
}
