/*
 * Each nextInt asks the subclass for its Random again, so a subclass decides which Random serves
 * each call.
 */
package random;

import java.util.Random;

/**
 * A RandomSource that draws from a java.util.Random supplied by the subclass.
 */
public abstract class RandomBase extends RandomSource {
    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }
}
