/*
 * Converts between byte arrays and two-digit hex strings, using a fixed table for output and
 * Character.digit for input.
 */
package com.dralero.cpay.midsdk.dev.common.utils;

/**
 * 字节数组与十六进制字符串互转。十六进制串每字节两位、无分隔符，输出为大写。
 */
public class HexUtils {

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组转十六进制字符串（大写），null返回null。
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        char[] out = new char[src.length * 2];
        for (int i = 0; i < src.length; i++) {
            // The & 0x0F undoes sign extension: byte 0xA5 is -91, and >> 4 gives -6, which the
            // mask turns into 10 for 'A'; the low nibble gives 5.
            out[i * 2] = HEX_CHARS[(src[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX_CHARS[src[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * 十六进制字符串转字节数组，大小写均可；null返回null，奇数长度时末尾补0。
     *
     * @throws IllegalArgumentException 含有非十六进制字符时
     */
    public static byte[] hexStringToByte(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            // Example: "ABC" becomes "ABC0" and converts to 0xAB, 0xC0; the padded string is also
            // what the exception message shows.
            hex = hex + "0";
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            // Character.digit returns -1 for a character that is not a hex digit.
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("非法的十六进制字符串：" + hex);
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    /**
     * BCD码转字符串，每字节两位，半字节大于9时按十六进制输出。
     */
    public static String bcd2str(byte[] bcd) {
        return bytesToHexString(bcd);
    }
}
