package random;

import java.io.Serializable;

import random.Platforms;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Random numbers source.
 */
abstract public class RandomSource {
	/**
	 * Default implementation.
	 */
	static final public class Default extends RandomSource implements Serializable {

		/**
		 * The public constructor ignores its argument and only delegates here.
		 */
		private Default() {}

		public Default(DefaultConstructorMarker marker) {
			this();
		}
		
		@Override
		public int nextInt() {
			// Reads IMPLEMENTATION at call time. DEFAULT_INSTANCE is created before IMPLEMENTATION
			// is assigned, so it must not be used during class initialisation.
			return getImplementation().nextInt();
		}
	}
	
	/**
	 * Used Default instance.
	 */
	public static final Default DEFAULT_INSTANCE = new Default(null);	 
	
	/**
	 * Returns next pseudorandom, uniformly distributed int value from  source random numbers.
	 * @return Pseudorandom generated numbers.
	 */
	public abstract int nextInt();
	
	/**
	 * Source used RandomSource.	 
	 */
	private static final RandomSource IMPLEMENTATION = Platforms.IMPLEMENTATIONS.defaultRandom();
	
	/**
	 * Returns used source random numbers.	 
	 */
	public static final RandomSource getImplementation() {
		return IMPLEMENTATION;
	}
}
