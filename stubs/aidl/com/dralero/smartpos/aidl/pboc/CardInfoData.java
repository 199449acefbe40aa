// Stand-in for the CPAY device service's card-number confirmation data CardInfoData; the real one ships with the terminal.
package com.dralero.smartpos.aidl.pboc;

public class CardInfoData {
    private final String cardno;

    public CardInfoData(String cardno) {
        this.cardno = cardno;
    }

    public String getCardno() {
        return cardno;
    }
}
