// Stand-in for the ZJRC device service's PIN entry request PinInfo; the real one ships with the terminal.
package com.zjrc.smartpos.aidl.pinpad;

public class PinInfo {
    private final byte pikIndex;
    private final byte loginModel;
    private final String panBlock;
    private final String amount;
    private final int minLen;
    private final int maxLen;
    private final String random;
    private final byte pinKey;
    private final byte openCardDev;
    private final byte cipherAmount;
    private byte wMode;
    private boolean showInputBox;
    private boolean canclable;
    private boolean beep;

    public PinInfo(byte pikIndex, byte loginModel, String panBlock, String amount, int minLen, int maxLen,
                   String random, byte pinKey, byte openCardDev, byte cipherAmount) {
        this.pikIndex = pikIndex;
        this.loginModel = loginModel;
        this.panBlock = panBlock;
        this.amount = amount;
        this.minLen = minLen;
        this.maxLen = maxLen;
        this.random = random;
        this.pinKey = pinKey;
        this.openCardDev = openCardDev;
        this.cipherAmount = cipherAmount;
    }

    public byte getPikIndex() {
        return pikIndex;
    }

    public String getPanBlock() {
        return panBlock;
    }

    public String getAmount() {
        return amount;
    }

    public int getMinLen() {
        return minLen;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public byte getwMode() {
        return wMode;
    }

    public void setwMode(byte wMode) {
        this.wMode = wMode;
    }

    public void setShowInputBox(boolean showInputBox) {
        this.showInputBox = showInputBox;
    }

    public void setCanclable(boolean canclable) {
        this.canclable = canclable;
    }

    public void isBeep(boolean beep) {
        this.beep = beep;
    }
}
