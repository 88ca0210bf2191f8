/*
 * Wraps a byte array, compares and hashes it by content, and prints it as lower-case hex; the
 * array is never written after construction.
 */
package bytes;

import java.util.Arrays;

/**
 * An immutable run of bytes, compared by content.
 */
public final class ByteString {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private final byte[] bytes;

    /**
     * Keeps the array without copying it; ByteStrings.slice hands over a fresh copy.
     */
    ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] toByteArray() {
        // Returns a copy, so callers cannot change the held bytes.
        return bytes.clone();
    }

    public int size() {
        return bytes.length;
    }

    /** Lower-case hex, two digits a byte. */
    public String toHexString() {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift drops the sign bits: byte 0xAB (-85) gives 'a' and then
            // 'b'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteString && Arrays.equals(bytes, ((ByteString) o).bytes);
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
