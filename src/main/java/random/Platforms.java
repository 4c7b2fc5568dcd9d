/*
 * One shared instance hands out the default random source, and each call returns a new
 * ThreadLocalRandomSource.
 */
package random;

import random.RandomSource;
import random.ThreadLocalRandomSource;

/**
 * The platform's default implementations; on the JVM the default random source keeps one Random
 * per thread.
 */
public class Platforms {
    public static final Platforms IMPLEMENTATIONS = new Platforms();

    public RandomSource defaultRandom() {
        return new ThreadLocalRandomSource();
    }
}
