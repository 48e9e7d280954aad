/*
 * Converts hex text to bytes and back: decode reads two characters per byte, toHex writes two
 * uppercase digits for each of the first length bytes, and encode narrows each Integer to a byte
 * for toHex.
 */
package com.util.codec;

/**
 * Hex text to bytes and back, for packet headers, verification keys, logs and CPCL's EG data.
 */
public final class HexCodec {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static byte[] decode(String hex) {
        // An odd length drops the last character: "ABC" gives one byte, 0xAB.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String toHex(byte[] bytes, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // The mask clears the sign bits the shift copies in, so byte 0xFF (-1) shifts to -1,
            // masks to 15 and gives "FF".
            text.append(DIGITS[(bytes[i] >> 4) & 0x0F]).append(DIGITS[bytes[i] & 0x0F]);
        }
        return text.toString();
    }

    public static String encode(Integer[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Only the low 8 bits are kept, so 256 gives 00 and 255 gives FF.
            bytes[i] = (byte) (int) values[i];
        }
        return toHex(bytes, bytes.length);
    }
}
