// Stand-in for the SOFTWARE emulator device service's card number record CardInfoData; the real one ships with the emulator.
package com.dralero.device.emulator.pboc;

/**
 * Plain class here, unlike an AIDL parameter type, which must be Parcelable.
 */
public class CardInfoData {
    private final String cardno;

    public CardInfoData(String cardno) {
        this.cardno = cardno;
    }

    public String getCardno() {
        return cardno;
    }
}
