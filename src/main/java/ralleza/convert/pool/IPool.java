/*
 * Generic pool contract: take items with get, optionally waiting up to a timeout, then hand them
 * back with release.
 */
package ralleza.convert.pool;

import java.util.concurrent.TimeUnit;

public interface IPool<T> {
	T get();

	T get(long time, TimeUnit unit);

	void release(T t);

	void dispose();

	interface Validator<T> {
		boolean isValid(T t);

		void destroy(T t);
	}
}
