/*
 * The loop proves getBits and forBits are inverses for every level, and the two fixed checks pin
 * the actual codes, so a swapped table fails even though its round trip would still hold.
 */
package com.google.zxing.qrcode.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ErrorCorrectionLevelTest {

    @Test
    public void forBitsMapsEachEncodingBackToItsLevel() {
        for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
            assertEquals(level, ErrorCorrectionLevel.forBits(level.getBits()));
        }
        assertEquals(ErrorCorrectionLevel.M, ErrorCorrectionLevel.forBits(0));
        assertEquals(ErrorCorrectionLevel.L, ErrorCorrectionLevel.forBits(1));
    }

    @Test
    public void forBitsRejectsValuesOutsideTwoBits() {
        // 4 lies just above the two-bit range 0 to 3 and -1 just below it.
        assertThrows(IllegalArgumentException.class, () -> ErrorCorrectionLevel.forBits(4));
        assertThrows(IllegalArgumentException.class, () -> ErrorCorrectionLevel.forBits(-1));
    }
}
