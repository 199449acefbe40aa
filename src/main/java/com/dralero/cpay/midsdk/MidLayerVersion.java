/*
 * Reports fixed version details of this middle layer: a numeric version code, a dotted version
 * name and a one-line change log string.
 */
package com.dralero.cpay.midsdk;

public final class MidLayerVersion {

    /**
     * 中间层版本号
     */
    public static int getVersionCode() {
        return 38;
    }

    /**
     * 中间层版本名称
     */
    public static String getVersionName() {
        return "4.0.5.11";
    }

    /**
     * 中间层版本描述
     */
    private static String versionLog =
            "1.更换jar包3.0.8_20161209";

    public static String getVersionLog() {
        return versionLog;
    }

}
