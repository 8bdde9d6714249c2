package ru.galrivex.kmb.vending;

public class CreditDropVendingMachine extends BasicVendingMachine {
    public CreditDropVendingMachine(int[] goods, int[] prices) {
        super(goods, prices);
    }

    @Override
    public boolean sell(int good) {
        // Remaining credit is dropped after every sale attempt
        boolean ret = super.sell(good);
        // Cleared even when the sale fails, and only after super.sell has used it to pay.
        credit = 0;
        return ret;
    }
}
