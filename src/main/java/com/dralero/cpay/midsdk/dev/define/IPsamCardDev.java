/*
 * Contract for a PSAM card slot: open a slot chosen by EnumPsamIndex, reset, exchange APDUs, set
 * the ETU, and close.
 */
package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.define.psam.EnumPsamIndex;

/**
 * <pre>
 *     desc   : PSAM接口
 * </pre>
 */
public interface IPsamCardDev extends BaseInterface {
    final String TAG = IPsamCardDev.class.getSimpleName();

    boolean open(EnumPsamIndex index);

    byte[] sendAPDU(byte[] apdu);

    byte[] reset();

    boolean setETU(byte etu);

    boolean close();
}
