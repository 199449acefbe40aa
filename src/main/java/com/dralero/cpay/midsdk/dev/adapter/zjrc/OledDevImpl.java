/*
 * Adapts the two-line display contract onto the AidlOled service. One shared instance exists:
 * getInstance creates it once and then installs the caller's binder, and display and clear forward
 * to that binder.
 */
package com.dralero.cpay.midsdk.dev.adapter.zjrc;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.AbsOledDev;
import com.zjrc.smartpos.aidl.oled.AidlOled;

class OledDevImpl extends AbsOledDev {
    private static OledDevImpl instance;
    private AidlOled oledDev;

    /**
     * Creation is guarded by a double check under the class lock, so concurrent first calls build
     * one object. The binder assignment after it is not locked, so the most recent caller's binder
     * is the one used.
     */
    public static OledDevImpl getInstance(AidlOled oledDev) {
        if(instance == null) {
            synchronized (OledDevImpl.class) {
                if(instance == null) {
                    instance = new OledDevImpl();
                }
            }
        }
        // The display binder is swapped in on every call; the private constructor leaves it unset
        // until then.
        instance.oledDev = oledDev;
        return instance;
    }

    private OledDevImpl() {

    }


    @Override
    public boolean display(String msg1, String msg2) {
        // Both display and clear report false when the remote call throws, the same as a false
        // answer from the service.
        boolean result = false;
        try {
            result = oledDev.show(msg1, msg2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean clear() {
        boolean result = false;
        try {
            result = oledDev.clear();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
}
