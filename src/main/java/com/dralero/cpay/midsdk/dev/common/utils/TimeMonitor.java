/*
 * Logs how long code takes between checkpoints. start() stamps a new monitor. Each addLog reports
 * the time since the last checkpoint and the time since start, and endLog logs once more and then
 * resets both stamps. Every line carries the monitor's hashCode, so lines from monitors running at
 * the same time can be told apart.
 */
package com.dralero.cpay.midsdk.dev.common.utils;

import android.util.Log;

/**
 * 该类可以在开发/调试时监控某段代码的执行时间，并根据不同时长以不同的log等级输出。
 */
public class TimeMonitor {

    private static final String TAG = TimeMonitor.class.getSimpleName();

    /* 预设时长阈值（毫秒），超出该值，采用error等级，输出log */
    private static final long DEF_THRESHOLD = 20;

    private long last; //记录最后一次调用addLog(String)的时间戳
    private long start; //记录开始调用start()的时间戳
    private long threshold = DEF_THRESHOLD;

    private TimeMonitor() {
    }

    public static TimeMonitor start() {
        TimeMonitor monitor = new TimeMonitor();
        long now = System.currentTimeMillis();
        monitor.last = now;
        monitor.start = now;

        Log.d(TAG, format(monitor, "Time monitor is launching"));

        return monitor;
    }

    public void addLog(String point) {
        long now = System.currentTimeMillis();
        long gap = now - start;
        long diff = now - last;
        last = now;
        // The log level depends on the total time since start, not on the last step. With the 20
        // ms threshold, a 5 ms step logged 30 ms after start still goes out at error level. Times
        // are printed in seconds, so 30 ms shows as 0.03.
        if (gap >= threshold) {
            Log.e(TAG, format(this, "[" + point + "]距离上次耗时"+"==>" + diff / 1000.0f + "==>总耗时：" + gap / 1000.0f));

        } else {
            Log.d(TAG, format(this, "[" + point + "]距离上次耗时"+"==>" + diff / 1000.0f + "==>总耗时：" + gap / 1000.0f));

        }

    }

    /**
     * Resetting after the log makes the next addLog measure from this checkpoint, not from the
     * first start().
     */
    public void endLog(String point) {
        addLog(point);
        reset();
    }

    public void reset() {
        long now = System.currentTimeMillis();
        last = now;
        start = now;
    }

    private static String format(TimeMonitor monitor, String info) {
        return "[" + monitor.hashCode() + "]==>" + info;
    }
}
