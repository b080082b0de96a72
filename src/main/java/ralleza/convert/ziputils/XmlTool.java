/*
 * Escapes and unescapes the basic XML entities in strings. HTMLEncode turns raw characters into
 * entities, and HTMLDecode turns entities back into characters.
 */
package ralleza.convert.ziputils;

/**
 * Xml工具类
 * 
 */
public class XmlTool {

	public static String HTMLEncode(String text) {
		// The ampersand is replaced first so the entities added later are not escaped again. For
		// example, "<" becomes "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static String HTMLDecode(String text) {
		if (text == null) {
			return null;
		}
		if (text.indexOf("&nbsp;") >= 0) // 半角空格
			text = text.replace("&nbsp;", " ");

		if (text.indexOf("&quot;") >= 0) // 引号
			text = text.replace("&quot;", "\"");

		if (text.indexOf("&lt;") >= 0) // 小于
			text = text.replace("&lt;", "<");

		if (text.indexOf("&gt;") >= 0) // 大于
			text = text.replace("&gt;", ">");

		if (text.indexOf("&apos;") >= 0) // 单引号
			text = text.replace("&apos;", "'");

		// Decoding "&amp;lt;" must give "&lt;". If this step ran first, the result would be "<".
		if (text.indexOf("&amp;") >= 0) // 和号，最后解码，免得再次解码
			text = text.replace("&amp;", "&");

		return text;

	}

}
