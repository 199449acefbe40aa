/*
 * Holds four strings that describe one load on the card, copied from whichever kernel log type the
 * caller has, and carries them across processes as a Parcelable. Every constructor ends in the
 * four-string one. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 卡片圈存日志，由内核返回的圈存日志复制而来。
 */
public class CardLoadLog implements Parcelable {

    /**
     * 圈存前余额
     */
    private String balanceBefore;
    /**
     * 圈存后余额
     */
    private String balanceAfter;
    /**
     * 圈存日期
     */
    private String transDate;
    /**
     * 圈存时间
     */
    private String transTime;

    public CardLoadLog(com.dralero.smartpos.aidl.pboc.CardLoadLog log) {
        // The three kernel-type constructors copy the same four getters; a null log throws
        // NullPointerException.
        this(log.getBalanceBefore(), log.getBalanceAfter(), log.getTransDate(), log.getTransTime());
    }

    public CardLoadLog(com.dralero.device.emulator.pboc.CardLoadLog log) {
        this(log.getBalanceBefore(), log.getBalanceAfter(), log.getTransDate(), log.getTransTime());
    }

    public CardLoadLog(com.zjrc.smartpos.aidl.pboc.CardLoadLog log) {
        this(log.getBalanceBefore(), log.getBalanceAfter(), log.getTransDate(), log.getTransTime());
    }

    public CardLoadLog(String balanceBefore, String balanceAfter, String transDate,
            String transTime) {
        this.balanceBefore = balanceBefore;
        this.balanceAfter = balanceAfter;
        this.transDate = transDate;
        this.transTime = transTime;
    }

    protected CardLoadLog(Parcel in) {
        // Reads in the order writeToParcel writes: before, after, date, time. Changing only one
        // side would shift values into the wrong fields.
        this(in.readString(), in.readString(), in.readString(), in.readString());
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

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(balanceBefore);
        dest.writeString(balanceAfter);
        dest.writeString(transDate);
        dest.writeString(transTime);
    }

    /**
     * Parcel uses the static CREATOR field to rebuild objects of this type, and arrays of them
     * through newArray.
     */
    public static final Creator<CardLoadLog> CREATOR = new Creator<CardLoadLog>() {
        @Override
        public CardLoadLog createFromParcel(Parcel in) {
            return new CardLoadLog(in);
        }

        @Override
        public CardLoadLog[] newArray(int size) {
            return new CardLoadLog[size];
        }
    };
}
