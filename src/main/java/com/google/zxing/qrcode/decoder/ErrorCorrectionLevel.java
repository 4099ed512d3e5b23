package com.google.zxing.qrcode.decoder;

/**
 * <p>The four error correction levels, each with its two-bit encoding.</p>
 */
public enum ErrorCorrectionLevel {

    /**
     * These bit values, not declaration order, index FOR_BITS, so ordinal() differs from
     * getBits().
     */
    L(0x01),
    M(0x00),
    Q(0x03),
    H(0x02);
    // Indexed by the encoded bits, mapping them back to their level.
    private static final ErrorCorrectionLevel[] FOR_BITS = new ErrorCorrectionLevel[]{
            M, L, H, Q
    };
    private final int bits;

    ErrorCorrectionLevel(int bits) {
        this.bits = bits;
    }

    /**
     * @return the bits
     */
    public int getBits() {
        return bits;
    }

    /**
     * @param bits the encoded bits of an error correction level
     * @return ErrorCorrectionLevel representing the encoded error correction level
     */
    public static ErrorCorrectionLevel forBits(int bits) {
        // Only 0 to 3 map to a level; other values, negatives included, throw.
        if (bits < 0 || bits >= FOR_BITS.length) {
            throw new IllegalArgumentException();
        }
        return FOR_BITS[bits];
    }
}
