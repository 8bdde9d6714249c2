/*
 * Checks BasicVendingMachine's argument checks and sale bookkeeping, and the credit rules of the
 * cap and drop variants, by tracing credit and proceeds through fixed call sequences.
 */
package ru.galrivex.kmb.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class VendingMachineTest {

    @Test
    public void constructorRefusesBadArguments() {
        // Each case is {goods, prices}: a length mismatch, a negative quantity and a zero price.
        int[][][] bad = {
            {{1, 1}, {5}},
            {{-1}, {5}},
            {{1}, {0}},
        };
        for (int[][] args : bad) {
            try {
                new BasicVendingMachine(args[0], args[1]);
                // The AssertionError from fail is not caught below, so an accepted case fails the
                // test.
                fail("accepted goods " + args[0].length + ", prices " + args[1].length);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void saleMovesOnePriceAndFailuresChangeNothing() {
        VendingMachine m = new BasicVendingMachine(new int[] {1, 0}, new int[] {5, 3});
        m.addCredit(4);
        assertFalse(m.sell(0)); // too little credit
        assertFalse(m.sell(1)); // empty slot
        assertFalse(m.sell(-1));
        assertFalse(m.sell(2));
        assertEquals(4, m.getCredit());
        assertEquals(0, m.getProceeds());

        // Credit 4 + 3 = 7 covers price 5, leaving 2 and proceeds 5.
        m.addCredit(3);
        assertTrue(m.sell(0));
        assertEquals(2, m.getCredit());
        assertEquals(5, m.getProceeds());
        // Credit 2 + 5 = 7 stays whole because the failed sale takes nothing.
        m.addCredit(5);
        assertFalse(m.sell(0)); // the one item is gone
        assertEquals(7, m.getCredit());

        m.returnCredit();
        assertEquals(0, m.getCredit());
        assertEquals(5, m.getProceeds());
    }

    @Test
    public void creditIsCappedAtHighestPrice() {
        VendingMachine m = new CreditCapVendingMachine(new int[] {1, 1}, new int[] {5, 8});
        // 6 is under the cap, but 6 + 5 = 11 is cut to the highest price, 8.
        m.addCredit(6);
        m.addCredit(5);
        assertEquals(8, m.getCredit());
    }

    @Test
    public void creditIsDroppedAfterEverySaleAttempt() {
        VendingMachine m = new CreditDropVendingMachine(new int[] {1}, new int[] {5});
        // Paying 5 out of 7 leaves 2, which the sale then drops; the later 4 is dropped too,
        // though that sale fails.
        m.addCredit(7);
        assertTrue(m.sell(0));
        assertEquals(0, m.getCredit());
        assertEquals(5, m.getProceeds());
        m.addCredit(4);
        assertFalse(m.sell(0));
        assertEquals(0, m.getCredit());
    }
}
