/*
 * URL class loader that can add more jar URLs after it is created, one per array element.
 */
package ralleza.convert.impl;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * 插件类加载器，可追加依赖jar
 */
public class PluginClassLoader extends URLClassLoader {

	public PluginClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	public void addURLs(URL[] urls) {
		for (URL url : urls) {
			addURL(url);
		}
	}
}
