/*
 * Converts between byte arrays and standard Base64 text using the 64-character table below. encode
 * packs each 3 input bytes into a 24-bit int, emits four 6-bit table lookups, pads a 1- or 2-byte
 * tail with "=", and adds a space after every 15 groups. decode reads 4-character groups back into
 * up to 3 bytes through decodeChar and an in-memory stream. It skips whitespace between groups, so
 * the spaces that encode adds survive a round trip.
 */
package com.mivara.homemerchant.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 编解码工具
 */
public class Base64Util {
    static private final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * Maps one Base64 character to its 6-bit value. '=' counts as 0 so a padded group can still be
     * summed, and any other character throws RuntimeException.
     */
    private static int decodeChar(char ch) {
        if (ch >= 'A' && ch <= 'Z')
            return ch - 65;
        if (ch >= 'a' && ch <= 'z')
            return ch - 97 + 26;
        if (ch >= '0' && ch <= '9')
            return (ch - "0".toCharArray()[0]) + 26 + 26;
        switch (ch) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException((new StringBuilder()).append(
                        "unexpected code: ").append(ch).toString());
        }
    }

    private static void decodeToStream(String s, OutputStream out)
            throws IOException {
        int length = s.length();
        int i = 0;
        // Groups must be runs of 4 characters with nothing between them. Whitespace (any char <= '
        // ') is skipped only before a group, and input that ends mid-group throws
        // StringIndexOutOfBoundsException from charAt.
        do {
            for (; i < length && s.charAt(i) <= ' '; i++)
                ;
            if (i == length)
                break;
            // Worked example: "TWE=" gives 19<<18 + 22<<12 + 4<<6 + 0 = 5071104. The writes below
            // then emit 77 and 97 and stop at the '=' in the fourth slot.
            int j = (decodeChar(s.charAt(i)) << 18)
                    + (decodeChar(s.charAt(i + 1)) << 12)
                    + (decodeChar(s.charAt(i + 2)) << 6)
                    + decodeChar(s.charAt(i + 3));
            int k = j >> 16 & 0xff;
            out.write(k);
            // Padding ends decoding: one '=' yields 2 bytes, two yield 1, and anything after the
            // padded group is ignored.
            if (s.charAt(i + 2) == '=')
                break;
            k = j >> 8 & 0xff;
            out.write(k);
            if (s.charAt(i + 3) == '=')
                break;
            k = j & 0xff;
            out.write(k);
            i += 4;
        } while (true);
    }

    /**
     * Empty or whitespace-only input gives an empty array. Malformed input surfaces as an
     * unchecked RuntimeException rather than a checked one.
     */
    public static byte[] decode(String s) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            decodeToStream(s, stream);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte bytes[] = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e) {
            System.err.println((new StringBuilder()).append(
                    "Error while decoding BASE64: ").append(
                    e.toString()).toString());
        }
        return bytes;
    }

    public static String encode(byte bytes[]) {
        int i = bytes.length;
        StringBuffer buffer = new StringBuffer((i * 3) / 2);
        // j is the last start index with three bytes left, and after the loop k is a multiple of
        // 3. So k == j+1 means two bytes remain and k == j+2 means one; for example, 5 bytes leave
        // the loop with k = 3 = j+1. An empty array matches neither case and returns "".
        int j = i - 3;
        int k = 0;
        int n = 0;
        int l;
        do {
            if (k > j)
                break;
            l = (bytes[k++] & 0xff) << 16 | (bytes[k++] & 0xff) << 8
                    | bytes[k++] & 0xff;
            buffer.append(alphabet[l >> 18 & 0x3f]);
            buffer.append(alphabet[l >> 12 & 0x3f]);
            buffer.append(alphabet[l >> 6 & 0x3f]);
            buffer.append(alphabet[l & 0x3f]);
            // 每输出 15 组追加一个空格
            if (n++ >= 14) {
                n = 0;
                buffer.append(" ");
            }
        } while (true);
        if (k == j + 1) {
            l = (bytes[k++] & 0xff) << 16 | (bytes[k++] & 0xff) << 8;
            buffer.append(alphabet[l >> 18 & 0x3f]);
            buffer.append(alphabet[l >> 12 & 0x3f]);
            buffer.append(alphabet[l >> 6 & 0x3f]);
            buffer.append("=");
        } else if (k == j + 2) {
            l = (bytes[k++] & 0xff) << 16;
            buffer.append(alphabet[l >> 18 & 0x3f]);
            buffer.append(alphabet[l >> 12 & 0x3f]);
            buffer.append("==");
        }
        return buffer.toString();
    }
}
