// Stand-in for the SOFTWARE emulator device service's PIN entry request PinInfo; the real one ships with the emulator.
package com.dralero.device.emulator.pinpad;

/**
 * Plain class here, though getPin can only send it over AIDL if it is Parcelable.
 */
public class PinInfo {
    private final byte index;
    private final String panBlock;
    private final int minLen;
    private final int maxLen;
    private boolean canclable;

    public PinInfo(byte index, byte inputMode, String panBlock, String amount, int minLen, int maxLen,
                   String random, byte encryMode, byte needCard, byte inputTimes) {
        this.index = index;
        this.panBlock = panBlock;
        this.minLen = minLen;
        this.maxLen = maxLen;
    }

    public byte getIndex() {
        return index;
    }

    public String getPanBlock() {
        return panBlock;
    }

    public int getMinLen() {
        return minLen;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public void setCanclable(boolean canclable) {
        this.canclable = canclable;
    }
}
