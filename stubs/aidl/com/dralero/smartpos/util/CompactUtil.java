// Stand-in for the CPAY client library's utility CompactUtil; the real one ships with the terminal's SDK.
package com.dralero.smartpos.util;

import android.content.Context;

public class CompactUtil {
    private static CompactUtil instance;

    private final Context context;

    private CompactUtil(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given context; every call replaces the kept one.
     */
    public static synchronized CompactUtil instance(Context context) {
        instance = new CompactUtil(context);
        return instance;
    }
}
