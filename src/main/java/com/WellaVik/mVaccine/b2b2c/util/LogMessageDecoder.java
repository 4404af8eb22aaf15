package com.WellaVik.mVaccine.b2b2c.util;

/**
 * The decoder that the given code calls for its hidden strings: it hands its argument back unchanged.
 */
public final class LogMessageDecoder {
    public static String decode(String str) {
        return str;
    }
}
