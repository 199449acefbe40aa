// Stand-in for the SOFTWARE emulator device service's EMV transaction parameters EmvTransData; the real one ships with the emulator.
package com.dralero.device.emulator.pboc;

/**
 * Plain class here, though processPBOC can only send it over AIDL if the real class is Parcelable.
 */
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

    public void setIsEcashEnable(boolean isEcashEnable) {
        this.isEcashEnable = isEcashEnable;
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

    public void setEMVFlow(byte emvFlow) {
        this.emvFlow = emvFlow;
    }

    public byte getSlotType() {
        return slotType;
    }

    public void setSlotType(byte slotType) {
        this.slotType = slotType;
    }

    public void setResv(byte[] resv) {
        this.resv = resv;
    }
}
