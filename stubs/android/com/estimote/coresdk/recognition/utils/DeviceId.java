// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.utils;

import java.util.Arrays;

/**
 * Stand-in for the Estimote SDK's DeviceId (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. An identifier compared by its bytes.
 */
public class DeviceId {
    private final byte[] bytes;

    private DeviceId(byte[] bytes) {
        this.bytes = bytes;
    }

    /** From all of the given bytes. */
    public static DeviceId fromBytes(byte[] bytes) {
        return new DeviceId(bytes.clone());
    }

    /** From length bytes at offset. */
    public static DeviceId fromBytes(byte[] bytes, int offset, int length) {
        return new DeviceId(Arrays.copyOfRange(bytes, offset, offset + length));
    }

    /** From a hex string. */
    public static DeviceId fromHexString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new DeviceId(bytes);
    }

    public String toHexString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceId && Arrays.equals(bytes, ((DeviceId) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
