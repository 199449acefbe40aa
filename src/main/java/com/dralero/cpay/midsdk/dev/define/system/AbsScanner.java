/*
 * Base scanner whose draleroScanInit only logs an unsupported warning; subclasses override it.
 */
package com.dralero.cpay.midsdk.dev.define.system;

import com.dralero.cpay.midsdk.dev.define.IScanner;

public abstract class AbsScanner implements IScanner {

    @Override
    public void draleroScanInit(String packageStr) {
        logger.warn(TAG,"Unsupported interface >>> centerScanInit");
    }
}
