package com.quarira.transkey;

/**
 * The decoder that the given code calls for its hidden strings: it hands its argument back unchanged.
 */
public final class PopupWindows {
    public static String decode(String str) {
        return str;
    }
}
