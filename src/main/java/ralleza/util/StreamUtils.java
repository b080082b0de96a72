/*
 * Copies between files and streams, closing only the stream it opens itself.
 */
package ralleza.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * 将流写入文件，不关闭输入流
     */
    public static void store(InputStream in, File file) throws IOException {
        // Parent directories are created, and an existing file is overwritten.
        OutputStream out = FileUtils.openOutputStream(file);
        try {
            IOUtils.copy(in, out);
        } finally {
            out.close();
        }
    }

    /**
     * 将文件内容写入流，不关闭输出流
     */
    public static void copy(File file, OutputStream out) throws IOException {
        // The caller keeps ownership of out and must close it.
        InputStream in = FileUtils.openInputStream(file);
        try {
            IOUtils.copy(in, out);
        } finally {
            in.close();
        }
    }
}
