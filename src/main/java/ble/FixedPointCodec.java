package ble;

/**
 * Reads unsigned raw fields of a given bit width as two's-complement signed values.
 */
public final class FixedPointCodec {
    private FixedPointCodec() {
    }

    /** decode(0xFFFF, 16) gives -1; decode(0x7FFF, 16) gives 32767. */
    public static int decode(int value, int bits) {
        int shift = 32 - bits;
        return (value << shift) >> shift;
    }
}
