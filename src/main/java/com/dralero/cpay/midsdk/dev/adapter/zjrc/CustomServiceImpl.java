/*
 * Forwards a custom key command and its delay time to the remote AidlSystemSettingService through
 * one shared object, and returns the service's boolean answer. getInstance must be called first
 * with a live binder, because checkCustomKey uses sysService without a null check.
 */
package com.dralero.cpay.midsdk.dev.adapter.zjrc;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.ICustomService;
import com.zjrc.smartpos.aidl.sys.AidlSystemSettingService;

class CustomServiceImpl implements ICustomService {
    private static CustomServiceImpl instance;
    private AidlSystemSettingService sysService;

    public static CustomServiceImpl getInstance(AidlSystemSettingService sysService) {
        if(instance == null) {
            instance = new CustomServiceImpl();
        }

        // The service reference is replaced on every call, so the shared instance always uses the
        // latest binder.
        instance.sysService = sysService;
        return instance;
    }

    @Override
    public boolean checkCustomKey(String cmd, int delayTime) {
        boolean result = false;
        try {
            // A RemoteException leaves result false, which callers cannot tell apart from the
            // service answering false.
            result = sysService.CheckCustomKey(cmd,delayTime);
        } catch (RemoteException e) {
            // Only printed: nothing goes to the SDK logger.
            e.printStackTrace();
        }
        return result;
    }
}
