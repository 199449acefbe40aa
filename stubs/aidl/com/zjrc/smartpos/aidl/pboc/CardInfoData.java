// Stand-in for the ZJRC device service's card-number confirmation data CardInfoData; the real one ships with the terminal.
package com.zjrc.smartpos.aidl.pboc;

public class CardInfoData {
    private final String cardno;

    public CardInfoData(String cardno) {
        this.cardno = cardno;
    }

    public String getCardno() {
        return cardno;
    }
}
