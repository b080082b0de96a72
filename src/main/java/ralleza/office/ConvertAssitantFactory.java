/*
 * Holds one eagerly built instance that looks up IConvertAssitant implementations with
 * ServiceLoader when the class loads. getAssitant returns the chosen implementation, or null when
 * no provider is registered.
 */
package ralleza.office;

import java.util.Iterator;
import java.util.ServiceLoader;

public class ConvertAssitantFactory {

	private static ConvertAssitantFactory instance = new ConvertAssitantFactory();

	private IConvertAssitant assitant;

	private ConvertAssitantFactory() {
		ServiceLoader<IConvertAssitant> loader = ServiceLoader
				.load(IConvertAssitant.class);
		// 使用最后一个找到的实现.
		Iterator<IConvertAssitant> it = loader.iterator();
		while (it.hasNext()) {
			assitant = it.next();
		}
	}

	public static ConvertAssitantFactory getInstance() {
		return instance;
	}

	public IConvertAssitant getAssitant() {
		return assitant;
	}

	/**
	 * Sample run that calls convertAll on a folder, then addWatermark on one PDF inside it with a
	 * text label.
	 */
	public static void main(String[] args) throws Exception {

		ConvertAssitantFactory fac = getInstance();
		IConvertAssitant ass = fac.getAssitant();
		ass.convertAll("D://output/20140304");
		ass.addWatermark("D://output/20140304/XM1/xm1.pdf", "测试用户2014-07-01 12:45:32");
	}
}
