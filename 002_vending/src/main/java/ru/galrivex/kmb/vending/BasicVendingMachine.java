/*
 * Keeps per-index stock and prices, the customer's running credit and the total proceeds. A
 * successful sale removes one unit and moves that item's price from credit to proceeds. Credit
 * stays until it is spent or returned.
 */
package ru.galrivex.kmb.vending;

public class BasicVendingMachine implements VendingMachine {
    protected int[] quantities;
    protected int[] prices;
    protected int proceeds;
    protected int credit;

    public BasicVendingMachine(int[] goods, int[] prices) {
        if (goods.length != prices.length)
            throw new IllegalArgumentException("goods.length != prices.length");
        for (int quantity : goods)
            if (quantity < 0)
                throw new IllegalArgumentException("quantity < 0");
        // Both arrays are cloned, so later changes to the caller's arrays do not alter the
        // machine's stock or prices.
        this.quantities = goods.clone();
        for (int price : prices)
            if (price <= 0)
                throw new IllegalArgumentException("price <= 0");
        this.prices = prices.clone();
    }

    public void addCredit(int amount) {
        credit += amount;
    }

    public int getCredit() {
        return credit;
    }

    public boolean sell(int good) {
        // The checks run in order: index range, enough credit, then stock. Any failure returns
        // false with no state changed. For example, with credit 7 and price 5, credit becomes 2
        // and proceeds grow by 5.
        if (good < 0 || good >= quantities.length)
            return false;
        if (credit < prices[good])
            return false;
        if (quantities[good] <= 0)
            return false;
        --quantities[good];
        credit -= prices[good];
        proceeds += prices[good];
        return true;
    }

    public void returnCredit() {
        // Returned credit is discarded and never added to proceeds.
        credit = 0;
    }

    public int getProceeds() {
        return proceeds;
    }
}
