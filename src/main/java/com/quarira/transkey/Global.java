/*
 * A single static debug flag, false by default.
 */
package com.quarira.transkey;

public final class Global {
    public static boolean debug = false;
}
