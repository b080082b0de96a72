/*
 * Reads Properties and converts their values to ints or typed arrays. load prefers a file beside
 * the jar, or class directory, that holds the class. Array elements are built through ClassTool
 * from their trimmed text.
 */
package ralleza.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigUtils {

    private static Log log = LogFactory.getLog(ConfigUtils.class);

    /**
     * 先读jar包旁的配置文件，没有则读类路径下的资源
     */
    public static Properties load(Class<?> c, String name) {
        Properties prop = new Properties();
        // JarUtils gives the jar's directory, or the class directory itself when not run from a
        // jar.
        File file = new File(JarUtils.findJarDir(c), name);
        InputStream in = null;
        try {
            in = file.isFile() ? FileUtils.openInputStream(file) : c.getResourceAsStream(name);
            // When neither source exists, the result is an empty Properties.
            if (in != null) {
                prop.load(in);
            }
        } catch (IOException e) {
            // On a read error the properties loaded so far are still returned.
            log.error(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(in);
        }
        return prop;
    }

    public static String value(Properties prop, String key, String def) {
        return prop.getProperty(key, def);
    }

    public static int intValue(Properties prop, String key, int def) {
        String v = prop.getProperty(key);
        // A blank or missing value gives def; text that is not a number throws
        // NumberFormatException.
        return v == null || v.trim().length() == 0 ? def : Integer.parseInt(v.trim());
    }

    public static Object arrayValue(Properties prop, String key, Class<?> componentType, String separator) {
        String v = prop.getProperty(key);
        if (v == null || v.trim().length() == 0) {
            return null;
        }
        // The separator is a regex; for example "1, 2" with "," and Integer gives [1, 2] after
        // trimming each piece.
        String[] values = v.trim().split(separator);
        Object array = Array.newInstance(componentType, values.length);
        for (int i = 0; i < values.length; i++) {
            // Each element needs a public constructor taking one String; when none fits, the
            // element is null.
            Object o = ClassTool.newInstance(componentType, new Object[] { values[i].trim() });
            Array.set(array, i, o);
        }
        return array;
    }
}
