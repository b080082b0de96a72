/*
 * Keeps a static registry of IFileMetaHandler instances keyed by provider name. ServiceLoader
 * fills it once when the class initializes, and findHandler may add to it later. findHandler
 * resolves a name in three steps: first as a registry key, then as the class name of a registered
 * handler, and last as a class to create by reflection and register. The string helpers render a
 * throwable's stack trace and cut text to a maximum length, and main combines them.
 */
package ralleza.convert;

import ralleza.defs.ProviderInfo;
import ralleza.util.ClassTool;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileMetaHandlers {

    private static Log log = LogFactory.getLog(FileMetaHandlers.class);

    /**
     * A handler whose provider name is already present replaces the earlier entry.
     */
    private static Map<String, IFileMetaHandler> handlers = new HashMap<String, IFileMetaHandler>();

    static {
        ServiceLoader<IFileMetaHandler> sl = ServiceLoader
                .load(IFileMetaHandler.class);
        Iterator<IFileMetaHandler> it = sl.iterator();
        while (it.hasNext()) {
            put(it.next());
        }
    }

    /**
     * Null providers are skipped, so the registry never holds a null value.
     */
    private static void put(IFileMetaHandler fm) {
        if (fm == null) {
            return;
        }
        ProviderInfo info = fm.getProviderInfo();
        String n = info.getName();
        if (log.isDebugEnabled()) {
            log.debug("Register IFileMetaHandler, name = " + n + ", class = "
                    + fm.getClass().getName());
        }
        handlers.put(n, fm);
    }

    public static IFileMetaHandler findHandler(String name) {
        if (name == null) {
            return null;
        }
        IFileMetaHandler fmh = handlers.get(name);
        if (fmh != null) {
            return fmh;
        }
        // Reached only on a key miss, this step scans every handler and compares its fully
        // qualified class name.
        for (IFileMetaHandler m : handlers.values()) {
            String n = m.getClass().getName();
            if (name.equals(n)) {
                return m;
            }
        }
        // The new instance is built with an empty argument array and stored under its provider
        // name, not under the given class name. A later lookup by the same class name therefore
        // succeeds at the scan step. An object that is not an IFileMetaHandler is discarded, and
        // the method returns null.
        Class<?> c = ClassTool.getClass(name);
        if (c != null) {
            Object o = ClassTool.newInstance(c, new Object[0]);
            if (o instanceof IFileMetaHandler) {
                IFileMetaHandler fm = (IFileMetaHandler) o;
                put(fm);
                return fm;
            }
        }
        return null;
    }

    /**
     * A null throwable yields an empty string rather than null.
     */
    public static String toString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Returns at most length characters, so "abcdef" with a length of 4 gives "abcd". A negative
     * length makes substring throw when s is non-empty.
     */
    public static String sub(String s, int length) {
        if (s == null) {
            return null;
        }
        if (s.length() <= length) {
            return s;
        }
        return s.substring(0, length);
    }

    /**
     * Prints the first 60 characters of a sample stack trace.
     */
    public static void main(String[] args) {
        System.out.println(sub(toString(new NullPointerException("空NULLLLLLLLLLLLL!")),60));
    }
}
