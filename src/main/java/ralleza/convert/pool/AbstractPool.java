/*
 * Routes each released item to returnToPool when isValid accepts it, and to handleInvalid
 * otherwise.
 */
package ralleza.convert.pool;

public abstract class AbstractPool<T> implements IPool<T> {
	@Override
	public void release(T t) {
		if (isValid(t))
			returnToPool(t);
		else
			handleInvalid(t);
	}

	protected abstract void handleInvalid(T t);

	protected abstract void returnToPool(T t);

	protected abstract boolean isValid(T t);
}
