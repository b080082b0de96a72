/*
 * Checked exception that prefixes the caller's message with a fixed label.
 */
package ralleza.convert;

/**
 * 无可用转换器异常
 */
public class NoConvertorException extends Exception {

	private static final long serialVersionUID = 7151769941790079989L;

	public NoConvertorException(String msg) {
		super("Not borrow convertor : " + msg) ;
	}
}
