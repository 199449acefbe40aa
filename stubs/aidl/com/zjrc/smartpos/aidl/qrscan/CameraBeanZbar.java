// Stand-in for the ZJRC scan library's camera settings CameraBeanZbar; the real one ships with the terminal's SDK.
package com.zjrc.smartpos.aidl.qrscan;

import java.util.HashMap;

public class CameraBeanZbar {
    /** The seven constructor values in order (camera id, width, height, ..., degree, ...). */
    private final int[] values;
    private HashMap externalMap;

    public CameraBeanZbar(int cameraId, int width, int height, int arg4, int arg5, int degree, int arg7) {
        this.values = new int[] {cameraId, width, height, arg4, arg5, degree, arg7};
    }

    public void setExternalMap(HashMap externalMap) {
        this.externalMap = externalMap;
    }
}
