/*
 * Guesses a document format from file content rather than from the file name. suffix reads the
 * first eight bytes and checks them against known signatures. Zip signatures go to zip, which
 * inspects entry names. Compound-document signatures cause the whole file to be scanned for known
 * stream names. Any other content yields null.
 */
package ralleza.detect;

import ralleza.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 根据文件内容识别文件格式
 */
public class Detectors {

    /**
     * Latin-1 maps each byte to exactly one char, so string prefix checks compare raw bytes.
     */
    private static final Charset LATIN = Charset.forName("ISO-8859-1");

    /**
     * Signature of a compound document, compared against the first eight bytes.
     */
    private static final byte[] OLE2 = { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1 };

    /**
     * 返回小写的格式名，无法识别时返回null
     */
    public static String suffix(File file) throws IOException {
        byte[] data = new byte[8];
        InputStream in = FileUtils.openInputStream(file);
        int n;
        try {
            // A single read may return fewer than eight bytes, and returns -1 for an empty file.
            n = in.read(data);
        } finally {
            in.close();
        }
        // Math.max turns -1 into 0, so an empty file gives an empty head and falls through to
        // null.
        String head = new String(data, 0, Math.max(n, 0), LATIN);
        if (head.startsWith("%PDF")) {
            return "pdf";
        }
        if (head.startsWith("{\\rtf")) {
            return "rtf";
        }
        // A zip local file header starts with "PK" followed by bytes 3 and 4.
        if (head.startsWith("PK\3\4")) {
            return zip(file);
        }
        // equals needs all eight bytes, so a file shorter than the signature never matches.
        if (head.equals(new String(OLE2, LATIN))) {
            // The whole file is loaded into memory; order matters, so a file containing both
            // "WordDocument" and "Workbook" is reported as doc.
            data = Files.readAllBytes(file.toPath());
            if (hasStream(data, "WordDocument")) {
                return "doc";
            }
            if (hasStream(data, "Workbook") || hasStream(data, "Book")) {
                return "xls";
            }
            if (hasStream(data, "PowerPoint Document")) {
                return "ppt";
            }
        }
        return null;
    }

    /**
     * 复合文档目录项中的流名称为UTF-16LE编码
     */
    private static boolean hasStream(byte[] data, String name) {
        // Naive byte-by-byte search; if the name is longer than the data, the loop never runs and
        // the result is false.
        byte[] b = name.getBytes(Charset.forName("UTF-16LE"));
        for (int i = 0; i + b.length <= data.length; i++) {
            int j = 0;
            while (j < b.length && data[i + j] == b[j]) {
                j++;
            }
            if (j == b.length) {
                return true;
            }
        }
        return false;
    }

    private static String zip(File file) throws IOException {
        ZipFile zip = new ZipFile(file);
        try {
            Enumeration<? extends ZipEntry> en = zip.entries();
            while (en.hasMoreElements()) {
                // The first entry that matches wins, in the order the archive lists them; an
                // archive with no known entry gives null.
                String name = en.nextElement().getName();
                if (name.equals("OFD.xml")) {
                    return "ofd";
                } else if (name.startsWith("word/")) {
                    return "docx";
                } else if (name.startsWith("xl/")) {
                    return "xlsx";
                } else if (name.startsWith("ppt/")) {
                    return "pptx";
                }
            }
            return null;
        } finally {
            zip.close();
        }
    }
}
