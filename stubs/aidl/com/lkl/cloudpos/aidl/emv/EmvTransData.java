// Stand-in for the LKL device service's data class EmvTransData (the parameters of one kernel run); the real one ships with the terminal.
package com.lkl.cloudpos.aidl.emv;

public class EmvTransData {
    private byte transType;
    private byte requestAmtPosition;
    private boolean ecashEnable;
    private boolean smEnable;
    private boolean forceOnline;
    private byte emvFlow;
    private byte slotType;
    private byte[] resv;
    private boolean simpleFlow;

    public void setTransType(byte transType) {
        this.transType = transType;
    }

    public byte getTransType() {
        return transType;
    }

    public void setRequestAmtPosition(byte requestAmtPosition) {
        this.requestAmtPosition = requestAmtPosition;
    }

    public byte getRequestAmtPosition() {
        return requestAmtPosition;
    }

    public void setEcashEnable(boolean ecashEnable) {
        this.ecashEnable = ecashEnable;
    }

    public void setSmEnable(boolean smEnable) {
        this.smEnable = smEnable;
    }

    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    public boolean isForceOnline() {
        return forceOnline;
    }

    public void setEmvFlow(byte emvFlow) {
        this.emvFlow = emvFlow;
    }

    public byte getEmvFlow() {
        return emvFlow;
    }

    public void setSlotType(byte slotType) {
        this.slotType = slotType;
    }

    public void setResv(byte[] resv) {
        this.resv = resv;
    }

    public void setSimpleFlow(boolean simpleFlow) {
        this.simpleFlow = simpleFlow;
    }

    public boolean isSimpleFlow() {
        return simpleFlow;
    }
}
