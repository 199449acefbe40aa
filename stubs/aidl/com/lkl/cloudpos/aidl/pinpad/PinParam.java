// Stand-in for the LKL device service's data class PinParam (the parameters of one PIN entry); the real one ships with the terminal.
package com.lkl.cloudpos.aidl.pinpad;

public class PinParam {
    private final int pikIndex;
    private final int pinType;
    private final int encryMode;
    private final String pan;
    private final String amount;
    private final int minLen;
    private final int maxLen;
    private final int timeout;
    private final String tips;
    private final boolean randomKeyboard;

    public PinParam(int pikIndex, int pinType, int encryMode, String pan, String amount, int minLen, int maxLen,
                    int timeout, String tips, boolean randomKeyboard) {
        this.pikIndex = pikIndex;
        this.pinType = pinType;
        this.encryMode = encryMode;
        this.pan = pan;
        this.amount = amount;
        this.minLen = minLen;
        this.maxLen = maxLen;
        this.timeout = timeout;
        this.tips = tips;
        this.randomKeyboard = randomKeyboard;
    }

    public int getPikIndex() {
        return pikIndex;
    }

    public String getPan() {
        return pan;
    }

    public int getMinLen() {
        return minLen;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public int getTimeout() {
        return timeout;
    }
}
