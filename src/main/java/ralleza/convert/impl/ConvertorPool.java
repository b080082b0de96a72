/*
 * Named pool of convertors that delegates every operation to a DefaultPool, passing the one
 * factory as both item creator and validator.
 */
package ralleza.convert.impl;

import ralleza.convert.pool.DefaultPool;
import ralleza.convert.pool.IPool;

import java.util.concurrent.TimeUnit;

/**
 * 转换对象池
 * 
 * @param <T>
 */
public class ConvertorPool<T extends IConvertor> implements IPool<T> {

	private IPool<T> pool;
	private String name ;

	/**
	 * 构造对象池
	 * 
	 * @param name
	 *            对象池名称
	 * @param size
	 *            对象池容量
	 * @param factory
	 *            实现对象创建和对象校验
	 */
	public ConvertorPool(String name, int size, ConvertorFactory<T> factory) {
		pool = new DefaultPool<T>(size, factory, factory);
		this.name = name ;
	}

	@Override
	public T get() {
		return pool.get() ;
	}

	@Override
	public T get(long time, TimeUnit timeUnit) {
		return pool.get(time, timeUnit) ;
	}

	@Override
	public void release(T t) {
		pool.release(t);
	}

	@Override
	public void dispose() {
		pool.dispose() ;
	}
	
	/**
	 * The name is only stored and returned; pooling itself ignores it.
	 */
	public String name() {
		return name ;
	}
}
