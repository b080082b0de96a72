/*
 * Creates the new items that a pool hands out.
 */
package ralleza.convert.pool;

public interface IPoolItemFactory<T> {
	T create();
}
