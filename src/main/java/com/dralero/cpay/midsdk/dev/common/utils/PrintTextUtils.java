/*
 * Pads a line of receipt text with spaces so that it sits left, centered or right. The width is
 * counted in GBK bytes, with 32 bytes taken as one full line and scaled by the given fraction.
 * Text that is already as wide as that width comes back unchanged; it is never cut.
 */
package com.dralero.cpay.midsdk.dev.common.utils;

import android.text.TextUtils;

import java.nio.charset.Charset;

public class PrintTextUtils {
    public static final Charset CHARSET = Charset.forName("GBK");
    public final static byte LEFT = 0;
    public final static byte MIDDLE = 1;
    public final static byte RIGHT = 2;

    /**
     * 此方法用于按需求填充文字；
     * 为避免占满一行后自动换行，当前方法默认一行最大字数为16 * 2； 若超出该字数，则忽略；
     * @param text 填充内容
     * @param lineHWRate 占整行宽度的比例
     * @param marginStyle 左/中/右=》0/1/2
     */
    public static String fillText(String text, double lineHWRate, byte marginStyle) {
        // Width in bytes, with truncation: a rate of 0.5 gives 16, and 0.33 gives 32 * 0.33 =
        // 10.56, cast down to 10.
        int wholeMaxLen = (int) (32 * lineHWRate);
        // A null text is filled as an empty one.
        if (text == null) {
            text = "";
        }
        // Counts GBK bytes, not chars. An ASCII letter takes one column and a Chinese character
        // two, so "AB" counts 2 and two Chinese characters count 4.
        int textBytes = TextUtils.isEmpty(text) ? 0 : text.getBytes(CHARSET).length;

        int remain = wholeMaxLen - textBytes;

        StringBuilder sb = new StringBuilder();
        if (remain > 0) {
            switch (marginStyle) {
                case LEFT:
                    sb.append(text);
                    fill(sb, remain);
                    break;

                case MIDDLE:
                    // With odd padding the extra space goes on the right: a remain of 5 gives 2
                    // spaces left and 3 right. A remain of 1 gives half = 0, so the single space
                    // goes on the left.
                    int half = remain / 2;
                    if (half == 0) {
                        fill(sb, remain);
                        sb.append(text);
                    } else {
                        fill(sb, half);
                        sb.append(text);
                        fill(sb, remain - half);
                    }
                    break;

                case RIGHT:
                    fill(sb, remain);
                    sb.append(text);
                    break;

                // Any marginStyle other than 0, 1 or 2 is laid out like LEFT.
                default:
                    sb.append(text);
                    fill(sb, remain);
                    break;
            }
            return sb.toString();
        }

        // When remain is zero or negative, the text is returned as is; a null text becomes "".
        return text;
    }

    private static void fill(StringBuilder sb, int num) {
        for (int i = 0; i < num; i++) {
            sb.append(" ");
        }
    }
}
