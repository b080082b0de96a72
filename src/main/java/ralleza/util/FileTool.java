/*
 * File helpers: quiet deletion, and saving a stream to a path.
 */
package ralleza.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileTool {

    public static void delete(File file) {
        FileUtils.deleteQuietly(file);
    }

    /**
     * 将流保存到文件，并关闭流
     */
    public static boolean saveTo(InputStream in, String path) throws IOException {
        // The stream is closed whether or not storing succeeds; a failure surfaces as an
        // IOException, not as false.
        try {
            StreamUtils.store(in, new File(path));
            return true;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
