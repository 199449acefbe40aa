/*
 * Walks BER-TLV bytes left to right, reading a tag, a length and a value in turn, and records each
 * element in a flat LinkedHashMap. The string overload converts with HexUtils and swallows parse
 * errors, while the byte overload lets them reach the caller. Both overloads share parse, which
 * fills the map as it goes.
 */
package com.dralero.cpay.midsdk.dev.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BER-TLV解析。结果按出现顺序，以标签十六进制串（大写）为键，值域十六进制串为值；
 * 结构标签（如70、71、72）的整个值域保存在该标签下，不再向内拆分。
 */
public class TlvUtils {

    /**
     * 解析十六进制TLV串，从不返回null；null、非法字符或数据不完整时返回已解析的部分。
     */
    public static Map<String, String> tlvToMap(String hexTlv) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        try {
            // HexUtils pads an odd-length string, so a trailing nibble becomes a zero-filled last
            // byte. Because parse puts each element into this map before reading the next one, a
            // failure leaves the earlier elements in place.
            byte[] data = HexUtils.hexStringToByte(hexTlv);
            if (data != null) {
                parse(data, map);
            }
        } catch (IllegalArgumentException e) {
            // 返回已解析的部分
        }
        return map;
    }

    /**
     * 解析TLV字节数据。
     *
     * @throws IllegalArgumentException 数据为null或不完整时
     */
    public static Map<String, String> tlvToMap(byte[] tlv) {
        if (tlv == null) {
            throw new IllegalArgumentException("TLV数据不能为空");
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        parse(tlv, map);
        return map;
    }

    private static void parse(byte[] data, Map<String, String> map) {
        int pos = 0;
        while (pos < data.length) {
            // 标签之间允许填充的00字节
            if (data[pos] == 0x00) {
                pos++;
                continue;
            }
            // 标签：首字节低5位全1时，后续字节最高位为1表示标签继续
            int tagStart = pos;
            // Example: 9F 02 06 takes 9F, whose low five bits are all 1, then 02, whose top bit is
            // clear, so the tag is 9F02; a lone 5A is a one-byte tag.
            if ((data[pos++] & 0x1F) == 0x1F) {
                while (pos < data.length && (data[pos] & 0x80) == 0x80) {
                    pos++;
                }
                pos++;
            }
            int tagEnd = pos;
            // 长度：短格式，或81/82/83长格式
            if (pos >= data.length) {
                throw new IllegalArgumentException("TLV数据不完整，标签位置" + tagStart);
            }
            int length = data[pos++] & 0xFF;
            // Example: 81 C8 gives a length of 200 and 82 01 00 gives 256; the indefinite form
            // 0x80 and more than three length bytes are rejected.
            if (length > 0x80) {
                int count = length & 0x7F;
                if (count > 3 || pos + count > data.length) {
                    throw new IllegalArgumentException("TLV长度非法，标签位置" + tagStart);
                }
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = (length << 8) | (data[pos++] & 0xFF);
                }
            } else if (length == 0x80) {
                throw new IllegalArgumentException("TLV长度非法，标签位置" + tagStart);
            }
            if (pos + length > data.length) {
                throw new IllegalArgumentException("TLV数据不完整，标签位置" + tagStart);
            }
            // A repeated tag overwrites the earlier value but keeps the earlier position in
            // iteration order.
            map.put(hex(data, tagStart, tagEnd - tagStart), hex(data, pos, length));
            pos += length;
        }
    }

    private static String hex(byte[] src, int from, int length) {
        byte[] out = new byte[length];
        System.arraycopy(src, from, out, 0, length);
        return HexUtils.bytesToHexString(out);
    }
}
