/*
 * Finds the directory the given class was loaded from.
 */
package ralleza.util;

import java.io.File;
import java.net.URISyntaxException;

public class JarUtils {

    /**
     * 类所在jar包的目录，类来自目录时返回该目录
     */
    public static File findJarDir(Class<?> c) {
        try {
            File file = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
            // For a jar the result is its parent directory; for a class folder it is the folder
            // itself.
            return file.isFile() ? file.getParentFile() : file;
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
