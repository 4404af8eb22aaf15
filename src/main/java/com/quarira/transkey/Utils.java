/*
 * Converts between bytes and lowercase two-digit hex: "0aff" gives {0x0a, -1} and back, and an odd
 * trailing digit is dropped because length / 2 rounds down.
 */
package com.quarira.transkey;

public final class Utils {
    public static byte[] hexToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
