// Stand-in for the CPAY device service's card transaction log record CardTransLog; the real one ships with the terminal.
package com.dralero.smartpos.aidl.pboc;

public class CardTransLog {
    private final String amt;
    private final String transDate;
    private final String transTime;
    private final String merchantName;
    private final byte transType;

    public CardTransLog(String amt, String transDate, String transTime, String merchantName, byte transType) {
        this.amt = amt;
        this.transDate = transDate;
        this.transTime = transTime;
        this.merchantName = merchantName;
        this.transType = transType;
    }

    public String getAmt() {
        return amt;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public byte getTransType() {
        return transType;
    }
}
