package com.common.text.codec;

/**
 * The decoder that the given code calls for its hidden strings: it hands its argument back unchanged.
 */
public final class StringDecoder {
    public static String decode(String str) {
        return str;
    }
}
