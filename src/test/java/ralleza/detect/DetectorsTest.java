/*
 * Checks that Detectors.suffix names a format from file content alone. PDF and RTF are found by
 * their leading text, ZIP files by the entry they hold, and OLE2 files by the stream name after
 * the header; anything else gives null. Each case writes a fresh file into a JUnit temporary
 * folder, which is removed after the test.
 */
package ralleza.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DetectorsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the bytes to a new temporary file, since suffix takes a File rather than bytes.
     */
    private String detect(byte[] data) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        return Detectors.suffix(f);
    }

    private String zip(String entry) throws Exception {
        File f = tmp.newFile();
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
        zos.putNextEntry(new ZipEntry("[Content_Types].xml"));
        // Both entries stay empty because only their names matter; close writes the central
        // directory that makes the file a readable ZIP.
        zos.putNextEntry(new ZipEntry(entry));
        zos.close();
        return Detectors.suffix(f);
    }

    // OLE2 复合文档头，后接目录项中的流名称
    private String ole2(String stream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1 });
        // The 8 header bytes plus 505 zeros put the UTF-16LE stream name at offset 513.
        out.write(new byte[505]);
        out.write(stream.getBytes("UTF-16LE"));
        return detect(out.toByteArray());
    }

    @Test
    public void detectsFormatsFromContent() throws Exception {
        assertEquals("pdf", detect("%PDF-1.7\n".getBytes("UTF-8")));
        assertEquals("rtf", detect("{\\rtf1\\ansi}".getBytes("UTF-8")));
        assertEquals("ofd", zip("OFD.xml"));
        assertEquals("docx", zip("word/document.xml"));
        assertEquals("xlsx", zip("xl/workbook.xml"));
        assertEquals("pptx", zip("ppt/presentation.xml"));
        assertNull(zip("other.xml"));
        assertEquals("doc", ole2("WordDocument"));
        assertEquals("xls", ole2("Workbook"));
        assertEquals("ppt", ole2("PowerPoint Document"));
        assertNull(ole2("Other"));
        assertNull(detect("plain text".getBytes("UTF-8")));
        assertNull(detect(new byte[0]));
    }
}
