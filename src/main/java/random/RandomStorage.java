/*
 * A ThreadLocal whose initialValue gives each thread its own default-seeded java.util.Random.
 */
package random;

import java.util.Random;

/**
 * One Random per thread, made on the thread's first read.
 */
final class RandomStorage extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        return new Random();
    }
}
