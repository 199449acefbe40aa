/*
 * Passes OLED display requests to the emulator's AIDL OLED service for the AbsOledDev contract. It
 * keeps one lazily created instance whose service reference is set on each getInstance call.
 */
package com.dralero.cpay.midsdk.dev.adapter.software;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.AbsOledDev;
import com.dralero.device.emulator.oled.AidlOled;

/**
 * oled接口实现类-模拟设备
 *
 */

public class OledDevImpl extends AbsOledDev {
    private AidlOled oledDev;
    private static OledDevImpl instance;

    public static OledDevImpl getInstance(AidlOled oledDev) {
        if(instance == null) {
            synchronized (OledDevImpl.class){
                if(instance == null){
                    instance = new OledDevImpl();
                }
            }
        }

        // The constructor takes no service, so this assignment is the only place the reference is
        // set. display and clear therefore need getInstance to have run first.
        instance.oledDev = oledDev;

        return instance;
    }

    private OledDevImpl(){

    }

    @Override
    public boolean display(String title, String content) {
        try {
            return oledDev.show(title, content);
        } catch (RemoteException e) {
            e.printStackTrace();

            // A remote failure is reported as false, the same result the service can return
            // itself.
            return false;
        }
    }

    @Override
    public boolean clear() {
        try {
            return oledDev.clear();
        } catch (RemoteException e) {
            e.printStackTrace();

            return false;
        }
    }
}
