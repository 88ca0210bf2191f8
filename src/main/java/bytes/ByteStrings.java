package bytes;

import java.util.Arrays;

public final class ByteStrings {
    private ByteStrings() {
    }

    /** A copy of length bytes of data from offset. */
    public static ByteString slice(byte[] data, int offset, int length) {
        return new ByteString(Arrays.copyOfRange(data, offset, offset + length));
    }

    public static ByteString wrap(byte[] data, int offset, int length) {
        return slice(data, offset, length);
    }
}
