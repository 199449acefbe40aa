// Stand-in for the ZJRC scan library's client QuickScannerZbar; the real one ships with the terminal's SDK.
package com.zjrc.smartpos.aidl.qrscan;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;

/**
 * Plain stand-in: libInit keeps the activity, startScan opens the scan screen from it with
 * startActivityForResult (the decoded text comes back to that activity as its result). The action
 * and request code below are this stand-in's own.
 */
public class QuickScannerZbar {
    private static final String ACTION_SCAN = "com.zjrc.smartpos.action.SCAN";
    private static final int REQUEST_SCAN = 0x5CA;

    private Activity activity;

    public QuickScannerZbar() {
    }

    public void libInit(Activity activity) {
        this.activity = activity;
    }

    public void startScan(Activity activity, CameraBeanZbar camera, ScanUiBeanZbar ui) throws RemoteException {
        if (this.activity == null || activity == null) {
            throw new RemoteException("scanner library not initialised");
        }
        activity.startActivityForResult(new Intent(ACTION_SCAN), REQUEST_SCAN);
    }
}
