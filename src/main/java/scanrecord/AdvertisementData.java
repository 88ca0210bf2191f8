/*
 * Parses a raw BLE advertising payload in one pass of fromBytes into flags, service UUIDs, service
 * data, manufacturer data and local name, and exposes them through getters; the raw bytes are kept
 * for getBytes. Each AD structure is a length byte (counting the type byte plus the payload), then
 * the type, then the payload. After reading the type, the cursor therefore skips length − 1
 * payload bytes. UUIDs are built by ble.UuidUtils.fromBytes from copied slices, and every payload
 * value is copied out of the input array.
 */
package scanrecord;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The advertising data of one BLE scan record, split into its AD structures (length, type,
 * payload): flags, service UUID lists, local name, service data and manufacturer data. The
 * platform's ScanRecord has the same getters, but its parser is hidden, so records are parsed
 * here from the raw bytes.
 */
public class AdvertisementData {
    private static final int FLAGS = 0x01;
    private static final int UUID16_PARTIAL = 0x02;
    private static final int UUID16_COMPLETE = 0x03;
    private static final int UUID32_PARTIAL = 0x04;
    private static final int UUID32_COMPLETE = 0x05;
    private static final int UUID128_PARTIAL = 0x06;
    private static final int UUID128_COMPLETE = 0x07;
    private static final int NAME_SHORT = 0x08;
    private static final int NAME_COMPLETE = 0x09;
    private static final int SERVICE_DATA_16 = 0x16;
    private static final int SERVICE_DATA_32 = 0x20;
    private static final int SERVICE_DATA_128 = 0x21;
    private static final int MANUFACTURER_DATA = 0xFF;

    private final byte[] bytes;
    private final int flags;
    private final List<ParcelUuid> serviceUuids;
    private final Map<ParcelUuid, byte[]> serviceData;
    private final Map<Integer, byte[]> manufacturerData;
    private final String deviceName;

    private AdvertisementData(byte[] bytes, int flags, List<ParcelUuid> serviceUuids, Map<ParcelUuid, byte[]> serviceData,
                              Map<Integer, byte[]> manufacturerData, String deviceName) {
        this.bytes = bytes;
        this.flags = flags;
        this.serviceUuids = serviceUuids;
        this.serviceData = serviceData;
        this.manufacturerData = manufacturerData;
        this.deviceName = deviceName;
    }

    /**
     * Parses a raw scan record; a malformed record keeps what was read before the fault. Returns
     * null for null bytes.
     */
    public static AdvertisementData fromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int flags = -1;
        List<ParcelUuid> uuids = new ArrayList<>();
        Map<ParcelUuid, byte[]> serviceData = new LinkedHashMap<>();
        Map<Integer, byte[]> manufacturerData = new LinkedHashMap<>();
        String name = null;
        int pos = 0;
        try {
            while (pos < bytes.length) {
                // Worked example: the bytes 02 01 06 give length 2 and so dataLength 1. Type 0x01
                // then reads flags = 6, and pos moves one byte past the payload to the next
                // structure.
                int length = bytes[pos++] & 0xFF;
                // A zero length byte ends the record, so zero padding after the last structure is
                // not read as more structures.
                if (length == 0) {
                    break;
                }
                int dataLength = length - 1;
                int type = bytes[pos++] & 0xFF;
                switch (type) {
                    case FLAGS:
                        flags = bytes[pos] & 0xFF;
                        break;
                    case UUID16_PARTIAL:
                    case UUID16_COMPLETE:
                        // readUuids cuts the payload into whole UUIDs of the given width. For
                        // example, a 5-byte payload of 16-bit UUIDs yields two UUIDs, and the odd
                        // last byte is dropped.
                        readUuids(bytes, pos, dataLength, 2, uuids);
                        break;
                    case UUID32_PARTIAL:
                    case UUID32_COMPLETE:
                        readUuids(bytes, pos, dataLength, 4, uuids);
                        break;
                    case UUID128_PARTIAL:
                    case UUID128_COMPLETE:
                        readUuids(bytes, pos, dataLength, 16, uuids);
                        break;
                    case NAME_SHORT:
                    case NAME_COMPLETE:
                        // new String without a charset decodes with the platform default; a later
                        // name structure replaces an earlier one.
                        name = new String(copy(bytes, pos, dataLength));
                        break;
                    case SERVICE_DATA_16:
                    case SERVICE_DATA_32:
                    case SERVICE_DATA_128: {
                        // The UUID width follows the type: 2, 4 or 16 bytes lead the payload and
                        // the rest is the service data. A repeated UUID overwrites its earlier map
                        // entry.
                        int uuidLength = type == SERVICE_DATA_16 ? 2 : type == SERVICE_DATA_32 ? 4 : 16;
                        ParcelUuid uuid = ble.UuidUtils.fromBytes(copy(bytes, pos, uuidLength));
                        serviceData.put(uuid, copy(bytes, pos + uuidLength, dataLength - uuidLength));
                        break;
                    }
                    case MANUFACTURER_DATA: {
                        // The company id is little-endian. Payload bytes 34 12 give (0x12 << 8) +
                        // 0x34 = 0x1234 = 4660, and the remaining dataLength − 2 bytes become the
                        // value.
                        int id = ((bytes[pos + 1] & 0xFF) << 8) + (bytes[pos] & 0xFF);
                        manufacturerData.put(id, copy(bytes, pos + 2, dataLength - 2));
                        break;
                    }
                    default:
                        break;
                }
                // The cursor advances by the declared payload length whatever the type, so
                // structures of unknown type are skipped whole.
                pos += dataLength;
            }
        } catch (RuntimeException e) {
            // truncated structure: keep what was parsed so far
        }
        // A structure whose declared length runs past the array, or is shorter than its fixed UUID
        // or company-id header, makes an index or copy throw. The catch above then keeps
        // everything collected before it. flags stays -1 if no flags structure was reached.
        return new AdvertisementData(bytes, flags, uuids, serviceData, manufacturerData, name);
    }

    private static void readUuids(byte[] bytes, int pos, int dataLength, int uuidLength, List<ParcelUuid> out) {
        for (int i = 0; i + uuidLength <= dataLength; i += uuidLength) {
            out.add(ble.UuidUtils.fromBytes(copy(bytes, pos + i, uuidLength)));
        }
    }

    /**
     * Returns a fresh array of length bytes starting at from. A negative length or a range past
     * the end throws, which is how fromBytes stops at a broken structure.
     */
    private static byte[] copy(byte[] bytes, int from, int length) {
        byte[] result = new byte[length];
        System.arraycopy(bytes, from, result, 0, length);
        return result;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /** The AD flags byte, or -1 when the record has none. */
    public int getFlags() {
        return flags;
    }

    /**
     * A read-only view, so callers cannot add to the parsed list.
     */
    public List<ParcelUuid> getServiceUuids() {
        return Collections.unmodifiableList(serviceUuids);
    }

    public Map<ParcelUuid, byte[]> getServiceDataMap() {
        return serviceData;
    }

    /**
     * A null uuid returns null without consulting the map.
     */
    public byte[] getServiceData(ParcelUuid uuid) {
        return uuid == null ? null : serviceData.get(uuid);
    }

    /** Manufacturer data keyed by company id. */
    public Map<Integer, byte[]> getManufacturerDataMap() {
        return manufacturerData;
    }

    /**
     * The key is the little-endian id that fromBytes computed; the result is null when the record
     * has no data for that id.
     */
    public byte[] getManufacturerData(int manufacturerId) {
        return manufacturerData.get(manufacturerId);
    }

    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return getManufacturerData(manufacturerId);
    }

    public String getDeviceName() {
        return deviceName;
    }
}
