// Stand-in for the CPAY device service's MAC request MacInfo; the real one ships with the terminal.
package com.dralero.smartpos.aidl.pinpad;

public class MacInfo {
    private final byte keyIndex;
    private final byte macType;
    private final byte model;
    private final String macBlock;
    private final String random;

    public MacInfo(byte keyIndex, byte macType, byte model, String macBlock, String random) {
        this.keyIndex = keyIndex;
        this.macType = macType;
        this.model = model;
        this.macBlock = macBlock;
        this.random = random;
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public byte getMacType() {
        return macType;
    }

    public byte getModel() {
        return model;
    }

    public String getMacBlock() {
        return macBlock;
    }

    public String getRandom() {
        return random;
    }
}
