/*
 * An empty abstract base that adds nothing to IOledDev, so subclasses must supply its methods.
 */
package com.dralero.cpay.midsdk.dev.define;

public abstract class AbsOledDev implements IOledDev {
}
