package com.quarira.transkey.pattern.zhanghai;

/**
 * The decoder that the given code calls for its hidden strings: it hands its argument back unchanged.
 */
public final class PatternStringDecoder {
    public static String decode(String str) {
        return str;
    }
}
