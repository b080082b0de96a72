/*
 * Combines pooled-item creation and validation so one object serves both pool roles.
 */
package ralleza.convert.impl;

import ralleza.convert.pool.IPool;
import ralleza.convert.pool.IPoolItemFactory;

public interface ConvertorFactory<T extends IConvertor> extends IPoolItemFactory<T>, IPool.Validator<T> {

}
