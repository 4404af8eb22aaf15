/*
 * Hands out one shared SecureRandom: nextInt(bound) gives 0 to bound - 1 and throws for a bound
 * that isn't positive.
 */
package com.quarira.transkey.util;

import java.security.SecureRandom;

public final class RandomGenerator {
    private static final RandomGenerator instance = new RandomGenerator();

    private final SecureRandom random = new SecureRandom();

    public static RandomGenerator getInstance() {
        return instance;
    }

    public boolean nextBoolean() {
        return random.nextBoolean();
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
