package random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

/**
 * Random number source based on thread local storage
 * with an instance of `Random` for each thread.
 */
public final class ThreadLocalRandomSource extends RandomBase {


	private final RandomStorage storage = new RandomStorage();

	@Override
	public Random getRandom() {
		Object random = storage.get();
		// A null from storage fails this check under the label "implStorage.get()" before the cast
		// to Random.
		Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
		return (Random) random;
	}
}
