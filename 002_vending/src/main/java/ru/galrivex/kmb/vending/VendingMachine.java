/*
 * Declares a vending machine that takes credit, sells by index and totals proceeds.
 */
package ru.galrivex.kmb.vending;

public interface VendingMachine {
    void addCredit(int amount);

    int getCredit();

    boolean sell(int good);

    void returnCredit();

    int getProceeds();
}
