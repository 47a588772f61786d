/*
 * Pins VolumeFormatter's short forms. Depth sizes go to hundreds (H) and thousands (K) with
 * half-up rounding and a capped form. Amounts go to K, M and B. The text variants parse a string
 * first and give an empty string when it is not a number.
 */
package app.symbol.groups;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VolumeFormatterTest {
    @Test
    public void depthSizesShortenToHundredsAndThousandsRoundingHalfUp() {
        assertEquals("999", VolumeFormatter.formatVolume(999));
        // 1250 is 12.5 hundreds, rounded half up to 13H; 9949 gives 99.49 and stays 99H, while
        // 9950 gives 99.5, rounds to 100 hundreds and switches to 10K.
        assertEquals("13H", VolumeFormatter.formatVolume(1250));
        assertEquals("99H", VolumeFormatter.formatVolume(9949));
        assertEquals("10K", VolumeFormatter.formatVolume(9950));
        assertEquals(">9K", VolumeFormatter.formatVolume(99500));
        assertEquals("", VolumeFormatter.formatVolumeText("12a"));
    }

    @Test
    public void amountsShortenToThousandsMillionsAndBillions() {
        assertEquals("9999", VolumeFormatter.formatAmount(9999));
        assertEquals("13K", VolumeFormatter.formatAmount(12500));
        assertEquals("1.3M", VolumeFormatter.formatAmount(1250000));
        // Between 10M and 100M the amount has no decimal and a leading space, so the expected
        // string keeps that space.
        assertEquals(" 13M", VolumeFormatter.formatAmount(12500000));
        assertEquals("1.3B", VolumeFormatter.formatAmount(1250000000L));
        // 12600000000 is 12.6 billion, shown rounded to 13B.
        assertEquals("13B", VolumeFormatter.formatAmountText("12600000000"));
    }
}
