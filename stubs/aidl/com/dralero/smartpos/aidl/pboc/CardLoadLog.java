// Stand-in for the CPAY device service's card load (credit-for-load) log record CardLoadLog; the real one ships with the terminal.
package com.dralero.smartpos.aidl.pboc;

public class CardLoadLog {
    private final String balanceBefore;
    private final String balanceAfter;
    private final String transDate;
    private final String transTime;

    public CardLoadLog(String balanceBefore, String balanceAfter, String transDate, String transTime) {
        this.balanceBefore = balanceBefore;
        this.balanceAfter = balanceAfter;
        this.transDate = transDate;
        this.transTime = transTime;
    }

    public String getBalanceBefore() {
        return balanceBefore;
    }

    public String getBalanceAfter() {
        return balanceAfter;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransTime() {
        return transTime;
    }
}
