/*
 * Forwards log calls at five levels straight to android.util.Log with the caller's tag, passing
 * each message through String.valueOf first.
 */
package com.dralero.cpay.midsdk.dev.common.utils;

import android.util.Log;

/**
 * 中间层日志输出，对android.util.Log的v/d/i/w/e的简单封装。
 * 全局共用一个实例，不依赖Context，可在任意线程调用；消息为null时输出"null"。
 */
public class PrivateLogger {

    /**
     * Created eagerly behind a private constructor, so getDefaultInstance always returns this one
     * object.
     */
    private static final PrivateLogger DEFAULT_INSTANCE = new PrivateLogger();

    private PrivateLogger() {
    }

    public static PrivateLogger getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
