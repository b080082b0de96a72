/*
 * Runs a conversion either inline or on a separate thread bounded by a deadline chosen from the
 * source size. convert() stores src, dest and args in fields that the subclass's doConvert()
 * reads, so one instance carries one conversion's inputs at a time. On a timeout or other failure
 * the worker is interrupted, destroy() runs and the exception is rethrown.
 */
package ralleza.convert.impl;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseConvertor implements IConvertor {

	protected static Log log = LogFactory.getLog(BaseConvertor.class);

	private PluginUtil.Space[] spaces;
	protected Object src, dest;
	protected Map<String, ?> args;

	public void setSpaces(PluginUtil.Space[] spaces) {
		this.spaces = spaces;
	}

	@Override
	public final boolean convert(Object src, Object dest) throws Exception {
		return convert(src, dest, null);
	}

	@Override
	public final boolean convert(Object src, Object dest, Map<String, ?> args) throws Exception {
		this.src = src;
		this.dest = dest;
		this.args = args;

		long time = maxWaitTime();
		// A limit of zero or less runs doConvert() on the caller's thread and skips both release()
		// and destroy().
		if (time <= 0) { // 不限时
			return doConvert();
		}

		FutureTask<Boolean> future = new FutureTask<Boolean>(new Task());
		Thread thread = new Thread(future, Thread.currentThread().getName());

		thread.start();

		Exception ex;
		try {
			try {
				Boolean result = future.get(time, TimeUnit.MILLISECONDS);
				return result == null ? false : result;
			} catch (TimeoutException e) {
				whenTimeout(e);
				ex = e;
			} catch (Exception e) {
				ex = e;
			}
		} finally {
			// Clears the inputs on success and on failure, before any cancellation happens.
			release();
		}
		// 终止线程运行
		future.cancel(true);
		// cancel(true) interrupts the worker; destroy() lets subclasses stop work that the
		// interrupt cannot reach.
		destroy();
		throw ex;
	}

	protected void release() {
		this.dest = null;
		this.src = null;
		this.args = null;
	}

	/**
	 * 转换操作在该函数中实现
	 * 
	 * @return
	 */
	protected abstract boolean doConvert() throws Exception;

	/**
	 * 设置转换操作的最长执行时间,毫秒为单位, {@code 0 or <0 } 不限时
	 * 
	 * @return
	 * @throws Exception
	 */
	protected long maxWaitTime() throws Exception {
		long size = sourceSize();
		if (log.isDebugEnabled())
			log.debug("Source size is " + size);
		int minutes = 15;
		if (this.spaces != null) {
			if (size >= 0) {
				for (PluginUtil.Space space : this.spaces) {
					// The first space with min < size <= max wins. For example, a size of
					// 2,000,000 in (1,000,000, 10,000,000] with time 20 gives 1,200,000 ms. If no
					// space matches, the 15-minute default stays.
					if (space.min < size && size <= space.max) {
						minutes = space.time;
						break;
					}
				}
			} else { // 实在获取不到源文件大小,则取区间最大值
				PluginUtil.Space space = this.spaces[this.spaces.length - 1];
				minutes = space.time;
			}
		}

		if (log.isDebugEnabled())
			log.debug("Timeout is " + minutes + " minutes");

		return TimeUnit.MINUTES.toMillis(minutes);
	}

	/**
	 * 转换源大小
	 * 
	 * @return
	 */
	protected long sourceSize() throws IOException {
		// Returning 0 matches no space whose min is 0 or more, so the 15-minute default applies.
		return 0;
	}

	/**
	 * 当转换超时时由子类实现清理过程
	 */
	protected void whenTimeout(TimeoutException e) {
		log.error("Timeout: " + e);
	}

	private class Task implements Callable<Boolean> {

		@Override
		public Boolean call() throws Exception {
			return doConvert();
		}
	}
}
