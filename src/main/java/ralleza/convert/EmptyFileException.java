/*
 * Checked exception carrying a message, for a conversion whose result file is empty.
 */
package ralleza.convert;

/**
 * 转换结果为空文件异常
 */
public class EmptyFileException extends Exception {

	private static final long serialVersionUID = -2830925362715826436L;

	public EmptyFileException(String msg) {
		super(msg);
	}
}
