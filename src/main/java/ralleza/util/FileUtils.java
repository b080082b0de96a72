/*
 * File stream helpers; opening an output stream first creates any missing parent directories.
 */
package ralleza.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean deleteQuietly(File file) {
        // A null file gives false instead of throwing.
        return file != null && file.delete();
    }

    public static InputStream openInputStream(File file) throws IOException {
        return new FileInputStream(file);
    }

    public static OutputStream openOutputStream(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        // Fails only when the parent is missing and cannot be created; a file with no parent skips
        // this check.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Can not create directory " + parent);
        }
        return new FileOutputStream(file);
    }
}
