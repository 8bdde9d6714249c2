/*
 * Works like the basic machine, but after each deposit the credit is clamped to the highest item
 * price.
 */
package ru.galrivex.kmb.vending;

public class CreditCapVendingMachine extends BasicVendingMachine {
    public CreditCapVendingMachine(int[] goods, int[] prices) {
        super(goods, prices);
    }

    @Override
    public void addCredit(int amount) {
        credit += amount;

        // Credit is capped at the highest price
        int max = 0;
        for (int price : prices) {
            if (max < price) {
                max = price;
            }
        }
        // For example, with prices {3, 8}, credit 5 plus a deposit of 6 is 11, which is reduced to
        // 8.
        if (credit > max) {
            credit = max;
        }
    }
}
