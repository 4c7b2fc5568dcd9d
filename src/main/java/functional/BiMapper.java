package functional;

/**
 * Maps 2 instances of `T1` and T2 to R.
 */
public interface  BiMapper<T1, T2, R> {

	/**
	 * Combines two inputs into one result. The signature lets no checked exception escape.
	 */
	R map (T1 t1, T2 t2);
}
