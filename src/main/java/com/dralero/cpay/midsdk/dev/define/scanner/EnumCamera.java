/*
 * Names the two cameras a scan can use, front and rear.
 */
package com.dralero.cpay.midsdk.dev.define.scanner;

public enum  EnumCamera {
    /**
     *  前置摄像头
     */
    FRONT,
    /**
     *  后置摄像头
     */
    BEHIND
}
