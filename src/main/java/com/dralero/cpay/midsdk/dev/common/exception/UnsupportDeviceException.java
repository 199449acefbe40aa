/*
 * An unchecked exception for a device the current SDK cannot provide; its message puts
 * DeviceFactory's SDK type in front of the device name.
 */
package com.dralero.cpay.midsdk.dev.common.exception;

import com.dralero.cpay.midsdk.dev.DeviceFactory;

public class UnsupportDeviceException extends IllegalStateException {

    public UnsupportDeviceException(String deviceName) {
        super(DeviceFactory.getSdkType() + ">>> Device >>>［" + deviceName + "] is unsupportable");
    }
}
