// Stand-in for the CPAY scan library's scan-screen settings ScanUiBeanZbar; the real one ships with the terminal's SDK.
package com.dralero.smartzbar.aidl.qrscan;

import java.util.HashMap;

public class ScanUiBeanZbar {
    /** The fourteen constructor values in order; the ninth is the tip shown on the scan screen. */
    private final Object[] values;
    private HashMap externalMap;

    public ScanUiBeanZbar(int arg1, int arg2, int arg3, boolean arg4, int arg5, int arg6, int arg7, String title,
                          String tips, int arg10, int arg11, int arg12, int arg13, boolean arg14) {
        this.values = new Object[] {arg1, arg2, arg3, arg4, arg5, arg6, arg7, title, tips, arg10, arg11, arg12, arg13,
                arg14};
    }

    public void setExternalMap(HashMap externalMap) {
        this.externalMap = externalMap;
    }
}
