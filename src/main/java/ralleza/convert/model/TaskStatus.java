/*
 * Lists task states in lifecycle order, each with a fixed integer code from 0 to 5.
 */
package ralleza.convert.model;

public enum TaskStatus {
	/**
	 * 准备就绪
	 */
	prepare(0),
	/**
	 * 已准备好
	 */
	ready(1),
	/**
	 * 已锁定
	 */
	locking(2),
	/**
	 * 处理中
	 */
	working(3),
	/**
	 * 已完成
	 */
	success(4),
	/**
	 * 失败
	 */
	failed(5);

	private int v;

	private TaskStatus(int v) {
		this.v = v;
	}

	public int intValue() {
		return v;
	}

	/**
	 * A linear scan over the constants, returning null for an unknown code.
	 */
	public static TaskStatus valueOf(int v) {
		for (TaskStatus ts : values()) {
			if (ts.v == v)
				return ts;
		}
		return null;
	}
}
