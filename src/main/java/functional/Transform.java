package functional;

/**
 * The transformation has transformed the instance of type `T` to type R.
 */
public interface  Transform <T, R> {
	/**
	 * Maps one value of T to one value of R. The signature lets no checked exception escape.
	 */
	R apply (T value);
}
