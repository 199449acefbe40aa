/*
 * Defines the abstract factory that hands out one accessor per terminal device or service, each
 * returning an interface from the define package, while a concrete subclass supplies the binding
 * to the real device service. The class also holds a logger and a log tag that every subclass
 * shares.
 */
package com.dralero.cpay.midsdk.dev.adapter;

import com.dralero.cpay.midsdk.dev.common.utils.PrivateLogger;
import com.dralero.cpay.midsdk.dev.define.IBarCodeScanner;
import com.dralero.cpay.midsdk.dev.define.ICardReaderDev;
import com.dralero.cpay.midsdk.dev.define.ICustomService;
import com.dralero.cpay.midsdk.dev.define.IIcCardDev;
import com.dralero.cpay.midsdk.dev.define.IOledDev;
import com.dralero.cpay.midsdk.dev.define.IPbocService;
import com.dralero.cpay.midsdk.dev.define.IPinPadDev;
import com.dralero.cpay.midsdk.dev.define.IPrinterDev;
import com.dralero.cpay.midsdk.dev.define.IPsamCardDev;
import com.dralero.cpay.midsdk.dev.define.IRfCardDev;
import com.dralero.cpay.midsdk.dev.define.IScanner;
import com.dralero.cpay.midsdk.dev.define.ISerialPortDev;
import com.dralero.cpay.midsdk.dev.define.ISystemService;

public abstract class BaseSDKDevManager {
    protected static PrivateLogger logger = PrivateLogger.getDefaultInstance();
    protected static String TAG = BaseSDKDevManager.class.getSimpleName();

    /**
     * TAG is static, so each constructor call replaces it for the whole hierarchy with the simple
     * name of the subclass being built; until a subclass is built it holds this class's own name.
     */
    protected BaseSDKDevManager() {
        TAG = this.getClass().getSimpleName();
    }

    public abstract ICardReaderDev getCardReaderDev();

    public abstract IPinPadDev getPinPadDev();

    public abstract IPrinterDev getPrinterDev();

    public abstract IPbocService getPbocService();

    public abstract ISystemService getSystemService();

    public abstract ISerialPortDev getSerialPortDev();

    public abstract IIcCardDev getIcCardDev();

    public abstract  IRfCardDev getRfCardDev();

    public abstract IOledDev getOledDev();

    public abstract IPsamCardDev getPsamCardDev();

    public abstract IBarCodeScanner getBarCodeScanner();

    public abstract IScanner getScanner();

    public abstract ICustomService getCustomService();

}
