/*
 * Stream helpers: close without throwing, and copy until end of stream.
 */
package ralleza.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // A null is skipped and an IOException on close is ignored.
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies in 8192-byte chunks, returns the total byte count, and closes neither stream.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long count = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            count += n;
        }
        return count;
    }
}
