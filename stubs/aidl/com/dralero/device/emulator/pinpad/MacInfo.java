// Stand-in for the SOFTWARE emulator device service's MAC request MacInfo; the real one ships with the emulator.
package com.dralero.device.emulator.pinpad;

/**
 * Not Parcelable here, though getMac needs it to be to cross AIDL.
 */
public class MacInfo {
    private final byte index;
    private final byte methodType;
    private final byte mode;
    private final String data;

    public MacInfo(byte index, byte methodType, byte mode, String data, String random) {
        this.index = index;
        this.methodType = methodType;
        this.mode = mode;
        this.data = data;
    }

    public byte getIndex() {
        return index;
    }

    public byte getMethodType() {
        return methodType;
    }

    public byte getMode() {
        return mode;
    }

    public String getData() {
        return data;
    }
}
