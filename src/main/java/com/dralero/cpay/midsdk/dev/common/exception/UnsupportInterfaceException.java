/*
 * An unchecked exception for a method a device cannot provide under the current SDK; its message
 * names the SDK type, the device and the method.
 */
package com.dralero.cpay.midsdk.dev.common.exception;

import com.dralero.cpay.midsdk.dev.DeviceFactory;

public class UnsupportInterfaceException extends IllegalStateException {

    public UnsupportInterfaceException(String devName, String methodName) {
        super(DeviceFactory.getSdkType() + ">>> Device:" + devName + " >>> Method >>> [" + methodName + "] is unsupportable");
    }
}
