/*
 * Builds a ParcelUuid from advertisement bytes: 16 bytes become the full UUID, while 2 or 4 bytes
 * form a short value placed in bits 32 to 63 of the base UUID. Every other length, including
 * empty, throws.
 */
package ble;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * UUIDs as they travel in BLE advertisements: little-endian, 2, 4 or 16 bytes; the short forms
 * sit in the Bluetooth base UUID 0000xxxx-0000-1000-8000-00805f9b34fb.
 */
public final class UuidUtils {
    private static final long BASE_LSB = 0x800000805F9B34FBL;
    private static final long BASE_MSB = 0x0000000000001000L;

    private UuidUtils() {
    }

    public static ParcelUuid fromBytes(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("uuidBytes cannot be null");
        }
        if (bytes.length == 16) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            long lsb = buffer.getLong();
            // The bytes arrive reversed, so the first eight are the low half and the next eight
            // are the high half.
            long msb = buffer.getLong();
            return new ParcelUuid(new UUID(msb, lsb));
        }
        long shortUuid;
        if (bytes.length == 2) {
            shortUuid = (bytes[0] & 0xFF) + ((bytes[1] & 0xFF) << 8);
        } else if (bytes.length == 4) {
            // The long masks stop a top byte such as 0xF0 from making the sum negative after the
            // shift by 24.
            shortUuid = (bytes[0] & 0xFFL) + ((bytes[1] & 0xFFL) << 8) + ((bytes[2] & 0xFFL) << 16) + ((bytes[3] & 0xFFL) << 24);
        } else {
            throw new IllegalArgumentException("uuidBytes length invalid - " + bytes.length);
        }
        // Example: bytes {0x34, 0x12} give 0x1234, and BASE_MSB + (0x1234L << 32) is
        // 0x0000123400001000.
        return new ParcelUuid(new UUID(BASE_MSB + (shortUuid << 32), BASE_LSB));
    }
}
