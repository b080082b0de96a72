/*
 * Singleton catalogue of task status codes. It is built once from two resources next to this
 * class: code.xml defines the entries and code.mapping.properties maps other code strings onto
 * them. Status elements directly under the root or one level down inside a StatusGroup become Code
 * objects keyed by their Code child text. Load failures are logged and leave the catalogue partly
 * or wholly empty.
 */
package ralleza.convert.model;

import ralleza.util.IOUtils;
import ralleza.util.XMLVisitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaskCode {

	private static Log log = LogFactory.getLog(TaskCode.class);

	/**
	 * Alias table from another code string to a key of cache; code() uses it only when the direct
	 * lookup misses.
	 */
	private Properties mapping;
	/**
	 * Filled only during construction. A later Status with the same Code text replaces the earlier
	 * one.
	 */
	private Map<String, Code> cache = new HashMap<String, Code>();

	/**
	 * The holder class is initialised on the first instance() call, so both resources are loaded
	 * once, then, under the JVM's class-initialisation locking.
	 */
	private static class Holder {
		private static TaskCode instance = new TaskCode();
	}

	private TaskCode() {
		loadMapping();
		loadXML();
	}

	public static TaskCode instance() {
		return Holder.instance;
	}

	private void loadMapping() {
		// A relative resource name, resolved in the package of TaskCode.
		InputStream in = getClass().getResourceAsStream("code.mapping.properties");
		try {
			mapping = new Properties();
			mapping.load(in);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	private void loadXML() {
		InputStream in = getClass().getResourceAsStream("code.xml");
		try {
			Document doc = XMLVisitor.parse(in, false);
			Element root = doc.getDocumentElement();
			List<Element> list = XMLVisitor.children(root);
			if (list != null) {
				for (Element child : list) {
					String name = child.getLocalName();
					// Only these two levels are scanned; Status elements nested deeper are not
					// read.
					if ("StatusGroup".equals(name)) {
						List<Element> cs = XMLVisitor.children(child);
						if (cs != null) {
							for (Element o : cs)
								parseCode(o);
						}
					} else if ("Status".equals(name)) {
						parseCode(child);
					}
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	private void parseCode(Element status) {
		if (status == null)
			return;
		String name = status.getLocalName();
		if (!"Status".equals(name))
			return;
		Code code = new Code();
		String f = status.getAttribute("finish");
		// An absent or empty attribute keeps the field default. Boolean.valueOf is true only for
		// "true" in any case, so "yes" gives false.
		if (f != null && f.length() > 0)
			code.finish = Boolean.valueOf(f);
		String s = status.getAttribute("success");
		if (s != null && s.length() > 0)
			code.success = Boolean.valueOf(s);
		// A missing child yields null; a missing Code child stores the entry under the null key.
		code.value = childText(status, "Code");
		code.name = childText(status, "Display");
		code.detail = childText(status, "Detail");
		cache.put(code.value, code);
	}

	private String childText(Element parent, String name) {
		if (parent == null)
			return null;
		Element e = XMLVisitor.findByXPath(parent, name);
		if (e == null)
			return null;
		return e.getTextContent().trim();
	}

	/**
	 * Returns a sorted copy, so changing it does not affect the cache.
	 */
	public List<String> keys() {
		ArrayList<String> list = new ArrayList<String>(cache.keySet());
		Collections.sort(list);
		return list;
	}

	/**
	 * Example: with E1=E001 in the mapping, code("E1") misses, then returns the entry stored as
	 * E001; null if neither exists.
	 */
	public Code code(String c) {
		Code code = cache.get(c);
		if (code == null && mapping != null) {
			String k = mapping.getProperty(c);
			if (k != null)
				code = cache.get(k);
		}
		return code;
	}

	public static class Code implements Serializable {
		private static final long serialVersionUID = 1352874237124835059L;

		private String name;
		private String value;
		private String detail;
		/**
		 * Defaults used when the finish or success attribute is missing or empty.
		 */
		private boolean finish = true;
		private boolean success = false;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDetail() {
			return detail;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}

		public boolean isFinish() {
			return finish;
		}

		public void setFinish(boolean finish) {
			this.finish = finish;
		}

		public String getValue() {
			return value;
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		@Override
		public String toString() {
			return "[" + finish + ", " + success + ", " + name + ", " + detail + "]";
		}
	}

	/**
	 * Each key comes from cache itself, so code(n) finds its entry directly.
	 */
	public void print() {
		log.debug("##### Task Code #####");
		for (String n : keys())
			log.debug(n + " = " + code(n).toString());
		log.debug("#####################");
	}
}
