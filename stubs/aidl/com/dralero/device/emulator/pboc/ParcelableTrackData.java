// Stand-in for the SOFTWARE emulator device service's magnetic track data ParcelableTrackData; the real one ships with the emulator.
package com.dralero.device.emulator.pboc;

/**
 * Not Parcelable here, despite its name, though a type passed to onFindMagCard over AIDL must be.
 */
public class ParcelableTrackData {
    private final String cardNo;
    private final byte[] firstTrackData;
    private final byte[] secondTrackData;
    private final byte[] thirdTrackData;
    private final String expireDate;
    private final String serviceCode;
    private final byte[] trackDataEncrypeData;

    public ParcelableTrackData(String cardNo, byte[] firstTrackData, byte[] secondTrackData, byte[] thirdTrackData,
                               String expireDate, String serviceCode, byte[] trackDataEncrypeData) {
        this.cardNo = cardNo;
        this.firstTrackData = firstTrackData;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
        this.expireDate = expireDate;
        this.serviceCode = serviceCode;
        this.trackDataEncrypeData = trackDataEncrypeData;
    }

    public String getCardNo() {
        return cardNo;
    }

    public byte[] getFirstTrackData() {
        return firstTrackData;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public byte[] getThirdTrackData() {
        return thirdTrackData;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public byte[] getTrackDataEncrypeData() {
        return trackDataEncrypeData;
    }
}
