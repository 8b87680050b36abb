/*
 * Checks that QuantityValue turns a typed quantity into a ParseResult status and a scaled long
 * value. Blank, malformed, non-integer, over-precise and oversized entries are each refused with
 * their own status.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pieces: the quantity typed in the pieces dialog (and the rejected/quality quantities) is
 * checked by QuantityValue; a wrong entry is refused with its reason.
 */
@RunWith(RobolectricTestRunner.class)
public class StageOpsJobsTest {

    @Test
    public void quantityEntriesAreCheckedBeforeTheyAreSaved() {
        QuantityValue ok = new QuantityValue("12.5", false);
        assertTrue(ok.isValid());
        // Values are kept as longs scaled by 10,000: 12.5 × 10,000 = 125000, so a fifth decimal
        // digit passes only when it is zero (1.00000 valid, 1.00001 refused).
        assertEquals(125000L, ok.scaledValue);

        // Whitespace-only input counts as EMPTY, and an empty entry is still usable.
        assertEquals(ParseResult.EMPTY, new QuantityValue("  ", false).status);
        assertTrue(new QuantityValue("", false).isUsable());
        assertEquals(ParseResult.ERRONEUS_PARSE_FAILED, new QuantityValue("12,a", false).status);
        assertEquals(ParseResult.ERRONEUS_INTEGER_REQUESTED, new QuantityValue("2.5", true).status);
        assertEquals(ParseResult.ERRONEUS_EXCEEDING_DECIMALS, new QuantityValue("1.00001", false).status);
        assertTrue(new QuantityValue("1.00000", false).isValid());
        // A BigDecimal of 1,000,000,000 exceeds the maximum, and such a value is not usable.
        QuantityValue tooBig = new QuantityValue(new BigDecimal("1000000000"), false);
        assertEquals(ParseResult.ERRONEUS_BIGGER_THAN_MAX, tooBig.status);
        assertFalse(tooBig.isUsable());
    }
}
