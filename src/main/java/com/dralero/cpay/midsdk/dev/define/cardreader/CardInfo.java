/*
 * Serializable holder for the data of one card, handed to CardReaderListener.onSuccess once a card
 * has been read. The card type is fixed at construction and every other field starts null until a
 * setter fills it, so a reader can populate only the tracks it actually obtained. No
 * serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing a field makes older serialized instances unreadable.
 */
package com.dralero.cpay.midsdk.dev.define.cardreader;

import java.io.Serializable;

/**
 * 卡片信息
 */
public class CardInfo implements Serializable {

    /**
     * 卡号
     */
    private String cardNo;
    /**
     * 卡片类型
     */
    private  EnumCardType cardType;
    /**
     * 一磁道
     */
    private  String track1;
    /**
     * 二磁道
     */
    private  String track2;
    /**
     * 三磁道
     */
    private  String track3;
    /**
     * 有效期
     */
    private  String expDate;
    /**
     * 服务码
     */
    private  String serviceCode;

    /**
     * 保留标准二磁格式数据
     */
    private  String formatTrackData;

    /**
     * Only cardType is set here and it is not checked, so null is accepted; callers must set the
     * card number, tracks, expiry date and service code afterwards.
     */
    public  CardInfo(EnumCardType cardType) {
        this.cardType=cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public EnumCardType getCardType() {
        return cardType;
    }

    public String getExpDate(){
        return expDate;
    }

    public String getFormatTrackData(){
        return formatTrackData;
    }

    public String getServiceCode(){
        return serviceCode;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack1(){
        return track1;
    }

    public String getTrack3(){
        return track3;
    }

    /**
     * None of the setters validate their input, so empty or null values are stored as given.
     */
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(EnumCardType cardType) {
        this.cardType = cardType;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void  setFormatTrackData(String formatTrackData) {
        this.formatTrackData = formatTrackData;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    /**
     * Unset fields print as the text null, e.g. cardNo='null'. The output includes the card number
     * and all three tracks in full.
     */
    @Override
    public String toString() {
        return "CardInfo{" +
                "cardNo='" + cardNo + '\'' +
                ", cardType=" + cardType +
                ", track1='" + track1 + '\'' +
                ", track2='" + track2 + '\'' +
                ", track3='" + track3 + '\'' +
                ", expDate='" + expDate + '\'' +
                ", serviceCode='" + serviceCode + '\'' +
                ", formatTrackData='" + formatTrackData + '\'' +
                '}';
    }
}
