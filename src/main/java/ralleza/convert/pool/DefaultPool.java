/*
 * Pools items, capping how many are handed out at once with a semaphore of size permits. get takes
 * a permit, then reuses an idle item from the queue or creates one through the factory, and
 * records it in the using list. returnToPool puts an item back in the queue and frees its permit.
 * handleInvalid drops the item from both collections, frees its permit and destroys it.
 */
package ralleza.convert.pool;

import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class DefaultPool<T> extends AbstractPool<T> implements IPool<T> {
	private int size;

	private Queue<T> queue;

	private List<T> using;

	private IPoolItemFactory<T> factory;

	private Validator<T> validator;

	/**
	 * Permits count free slots: with size 3, three get calls succeed and a fourth waits for a
	 * release, or returns null once its timeout passes.
	 */
	private Semaphore locker;

	public DefaultPool(int size, Validator<T> validator,
			IPoolItemFactory<T> factory) {
		this.size = size;
		this.validator = validator;
		this.factory = factory;
		this.queue = new LinkedBlockingQueue<T>();
		this.using = new CopyOnWriteArrayList<T>();
		this.locker = new Semaphore(this.size);
	}

	@Override
	public T get() {
		// A zero timeout means this call never waits: it returns null at once when all permits are
		// taken.
		return get(0L, TimeUnit.MILLISECONDS);
	}

	@Override
	public T get(long time, TimeUnit unit) {
		try {
			if (!this.locker.tryAcquire(time, unit)) {
				return null;
			}
			T t = queue.poll();
			if (t == null) {
				t = factory.create();
			}
			this.using.add(t);
			return t;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see it, then returns null as for a
			// timeout.
			Thread.currentThread().interrupt();
			return null;
		}
	}

	@Override
	public void dispose() {
		T t = null;
		while ((t = queue.poll()) != null) {
			validator.destroy(t);
		}
		for (T u : using) {
			validator.destroy(u);
		}
		this.locker.release(size);
	}

	@Override
	protected void handleInvalid(T t) {
		if (t == null) {
			return;
		}
		queue.remove(t);
		using.remove(t);
		locker.release();
		validator.destroy(t);
	}

	@Override
	protected void returnToPool(T t) {
		if (t == null) {
			return;
		}
		using.remove(t);
		if (queue.add(t)) {
			locker.release();
		}
	}

	@Override
	protected boolean isValid(T t) {
		if (t == null) {
			return false;
		}
		return validator.isValid(t);
	}

	public static void main(String[] args) {
		final DefaultPool<String> pool = new DefaultPool<String>(3,
				new Validator<String>() {
					public boolean isValid(String t) {
						return true;
					}

					public void destroy(String t) {
					}
				}, new IPoolItemFactory<String>() {
					public String create() {
						return "T-" + new Random().nextInt(1000);
					}
				});
		// Demo: five threads share three items, each holding one for 0 to 9 seconds and waiting up
		// to 10 seconds to get one.
		for (int i = 0; i < 5; i++) {
			new Thread("THREAD-" + i) {

				public void run() {
					while (true) {
						String s = pool.get(10L, TimeUnit.SECONDS);
						System.out.println(this.getName() + " GET " + s);
						try {
							Thread.sleep((new Random().nextInt(10)) * 1000);
						} catch (InterruptedException e) {
						}
						System.out.println(this.getName() + " RELEASE " + s);
						pool.release(s);
					}
				}

			}.start();
		}
	}
}
