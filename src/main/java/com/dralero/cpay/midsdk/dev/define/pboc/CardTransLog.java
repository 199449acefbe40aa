/*
 * Holds one card transaction record, four strings and a type byte, copied from whichever kernel
 * log type the caller has, and carries it across processes as a Parcelable. Every constructor ends
 * in the five-argument one. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 卡片交易日志，由内核返回的交易日志复制而来。
 */
public class CardTransLog implements Parcelable {

    /**
     * 交易金额
     */
    private String amt;
    /**
     * 交易日期
     */
    private String transDate;
    /**
     * 交易时间
     */
    private String transTime;
    /**
     * 商户名称
     */
    private String merchantName;
    /**
     * 交易类型
     */
    private byte transType;

    public CardTransLog(com.dralero.smartpos.aidl.pboc.CardTransLog log) {
        // The three kernel-type constructors read the same five getters; a null log throws
        // NullPointerException.
        this(log.getAmt(), log.getTransDate(), log.getTransTime(), log.getMerchantName(),
                log.getTransType());
    }

    public CardTransLog(com.dralero.device.emulator.pboc.CardTransLog log) {
        this(log.getAmt(), log.getTransDate(), log.getTransTime(), log.getMerchantName(),
                log.getTransType());
    }

    public CardTransLog(com.zjrc.smartpos.aidl.pboc.CardTransLog log) {
        this(log.getAmt(), log.getTransDate(), log.getTransTime(), log.getMerchantName(),
                log.getTransType());
    }

    public CardTransLog(String amt, String transDate, String transTime, String merchantName,
            byte transType) {
        this.amt = amt;
        this.transDate = transDate;
        this.transTime = transTime;
        this.merchantName = merchantName;
        this.transType = transType;
    }

    protected CardTransLog(Parcel in) {
        // Reads four strings and then one byte, matching writeToParcel. transType goes through
        // readByte and writeByte, so its full byte value, negatives included, survives the round
        // trip.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readByte());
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

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amt);
        dest.writeString(transDate);
        dest.writeString(transTime);
        dest.writeString(merchantName);
        dest.writeByte(transType);
    }

    /**
     * Parcel uses the static CREATOR field to rebuild objects of this type, and arrays of them
     * through newArray.
     */
    public static final Creator<CardTransLog> CREATOR = new Creator<CardTransLog>() {
        @Override
        public CardTransLog createFromParcel(Parcel in) {
            return new CardTransLog(in);
        }

        @Override
        public CardTransLog[] newArray(int size) {
            return new CardTransLog[size];
        }
    };
}
