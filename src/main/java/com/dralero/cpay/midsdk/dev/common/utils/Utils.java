/*
 * Reads package data through PackageManager and finds the external storage root, returning null or
 * a fallback path instead of throwing.
 */
package com.dralero.cpay.midsdk.dev.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * 应用包信息与存储路径的工具方法。
 */
public class Utils {

    /**
     * 读取已安装应用的版本名称。
     *
     * @return versionName；未安装或context为null时返回null
     */
    public static String getInstalledVersionName(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            // Flags 0 requests no extra package data; only versionName is read from the result.
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 读取apk文件中声明的包名。
     *
     * @return 包名；文件无法解析或context为null时返回null
     */
    public static String getPackageName(Context context, String apkFilePath) {
        if (context == null || apkFilePath == null) {
            return null;
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apkFilePath, 0);
            // getPackageArchiveInfo returns null for a file it cannot parse, and any other runtime
            // failure is also turned into null.
            return pi == null ? null : pi.packageName;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * SD卡根目录的绝对路径，末尾不带分隔符。
     */
    public static String getSDCardRootPath() {
        String path;
        try {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (RuntimeException e) {
            // Used when the external storage lookup throws.
            path = "/mnt/sdcard";
        }
        // Strips trailing separators but keeps a lone "/", so "/sdcard//" becomes "/sdcard".
        while (path.length() > 1 && path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }
}
