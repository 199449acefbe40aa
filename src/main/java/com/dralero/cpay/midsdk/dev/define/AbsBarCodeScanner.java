/*
 * An empty abstract base that adds nothing to IBarCodeScanner, so subclasses must supply its
 * methods.
 */
package com.dralero.cpay.midsdk.dev.define;

public abstract class AbsBarCodeScanner implements IBarCodeScanner {
}
