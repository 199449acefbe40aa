// Stand-in for the ZJRC device service's EMV transaction parameters EmvTransData; the real one ships with the terminal.
package com.zjrc.smartpos.aidl.pboc;

public class EmvTransData {
    private byte transtype;
    private boolean transTypeSimpleFlow;
    private byte requestAmtPosition;
    private boolean isEcashEnable;
    private boolean isSmEnable;
    private boolean isForceOnline;
    private byte emvFlow;
    private byte slotType;
    private byte[] resv;

    public EmvTransData() {
    }

    public byte getTranstype() {
        return transtype;
    }

    public void setTranstype(byte transtype) {
        this.transtype = transtype;
    }

    public boolean isTransTypeSimpleFlow() {
        return transTypeSimpleFlow;
    }

    public void setTransTypeSimpleFlow(boolean transTypeSimpleFlow) {
        this.transTypeSimpleFlow = transTypeSimpleFlow;
    }

    public byte getRequestAmtPosition() {
        return requestAmtPosition;
    }

    public void setRequestAmtPosition(byte requestAmtPosition) {
        this.requestAmtPosition = requestAmtPosition;
    }

    public boolean isEcashEnable() {
        return isEcashEnable;
    }

    public void setIsEcashEnable(boolean isEcashEnable) {
        this.isEcashEnable = isEcashEnable;
    }

    public boolean isSmEnable() {
        return isSmEnable;
    }

    public void setIsSmEnable(boolean isSmEnable) {
        this.isSmEnable = isSmEnable;
    }

    public boolean isForceOnline() {
        return isForceOnline;
    }

    public void setIsForceOnline(boolean isForceOnline) {
        this.isForceOnline = isForceOnline;
    }

    public byte getEMVFlow() {
        return emvFlow;
    }

    public void setEMVFlow(byte emvFlow) {
        this.emvFlow = emvFlow;
    }

    public byte getSlotType() {
        return slotType;
    }

    public void setSlotType(byte slotType) {
        this.slotType = slotType;
    }

    public byte[] getResv() {
        return resv;
    }

    public void setResv(byte[] resv) {
        this.resv = resv;
    }
}
