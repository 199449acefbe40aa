// Stand-in for the LKL device service's data class TrackData (a swiped card's tracks); the real one ships with the terminal.
package com.lkl.cloudpos.aidl.emv;

public class TrackData {
    private final String cardNo;
    private final String track1;
    private final String track2;
    private final String track3;
    private final String expireDate;
    private final String serviceCode;

    public TrackData(String cardNo, String track1, String track2, String track3, String expireDate,
                     String serviceCode) {
        this.cardNo = cardNo;
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
        this.expireDate = expireDate;
        this.serviceCode = serviceCode;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }
}
