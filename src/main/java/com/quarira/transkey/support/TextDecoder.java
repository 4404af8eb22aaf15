package com.quarira.transkey.support;

/**
 * The decoder that the given code calls for its hidden strings: it hands its argument back unchanged.
 */
public final class TextDecoder {
    public static String decode(String str) {
        return str;
    }
}
