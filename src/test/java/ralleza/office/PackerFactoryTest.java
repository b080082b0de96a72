/*
 * Checks the packages PackerFactory builds. Each call returns a ZIP stream whose Main.xml names a
 * type, a target format and file locations, optionally followed by the files themselves. entries
 * reads the whole stream into a name-to-text map in entry order and then closes it. That close is
 * what lets the temp-zip count show that closing the stream removes the factory's temporary file.
 */
package ralleza.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ralleza.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PackerFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PackerFactory factory = PackerFactory.getInstance();

    private File file(String name, String content) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    // 读出全部条目并关闭流
    public static Map<String, String> entries(InputStream is) throws IOException {
        // LinkedHashMap keeps the ZIP's entry order, which the key-list assertions rely on.
        Map<String, String> map = new LinkedHashMap<String, String>();
        ZipInputStream in = new ZipInputStream(is);
        try {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                IOUtils.copy(in, out);
                map.put(e.getName(), out.toString("UTF-8"));
            }
        } finally {
            in.close();
        }
        return map;
    }

    /**
     * Counts files whose names start with PackerFactory_ in the system temp directory, the place
     * the before-and-after comparison watches.
     */
    private static int tempZips() {
        return new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("PackerFactory_")).length;
    }

    @Test
    public void packCommonStoresFilesAndDeletesItsTempZipOnClose() throws Exception {
        int before = tempZips();
        // The name has no suffix, so the %PDF content must supply pdf, giving the entry 1.pdf.
        File noSuffix = file("scan", "%PDF-1.4");
        // With true, each file is stored under its list index plus its suffix, and the target PDF
        // appears lowercased in Main.xml.
        Map<String, String> zip = entries(factory.packCommon(Arrays.asList(file("a.doc", "A"), noSuffix), true, "PDF"));
        assertEquals(before, tempZips());
        assertEquals(Arrays.asList("Main.xml", "0.doc", "1.pdf"), Arrays.asList(zip.keySet().toArray()));
        assertEquals("A", zip.get("0.doc"));
        String xml = zip.get("Main.xml");
        assertTrue(xml.contains("Type=\"wenjian.tongyong\" Target=\"pdf\""));
        assertTrue(xml.contains("<File Format=\"pdf\">\n\t\t\t\t<FileLoc>/1.pdf</FileLoc>"));

        File b = file("b&c.txt", "B");
        // With false, no file is stored; Main.xml points at the file's URL with & escaped, and the
        // target xps is written as ofd.
        zip = entries(factory.packCommon(Arrays.asList(b), false, "xps"));
        assertEquals(Collections.singleton("Main.xml"), zip.keySet());
        assertTrue(zip.get("Main.xml").contains("Target=\"ofd\""));
        assertTrue(zip.get("Main.xml").contains("<FileLoc>" + b.toURI().toURL().toString().replace("&", "&amp;") + "</FileLoc>"));

        assertTrue(entries(factory.packCommon2PDF(b)).get("Main.xml").contains("Target=\"pdf\""));
        // An empty file list yields null rather than an empty package.
        assertNull(factory.packCommon(Collections.<File> emptyList(), true, "ofd"));
    }

    @Test
    public void otherPackages() throws Exception {
        String xml = entries(factory.packHTML(Arrays.asList(new URL("http://localhost/a.html?x=1&y=2")))).get("Main.xml");
        assertTrue(xml.contains("Type=\"wangye.guotu\""));
        assertTrue(xml.contains("<File Format=\"html\">\n\t\t\t\t<FileLoc>http://localhost/a.html?x=1&amp;y=2</FileLoc>"));

        // Only ofd files are kept, matched regardless of case, and each keeps its original index,
        // so b.pdf at index 1 leaves a gap.
        Map<String, String> zip = entries(factory.packMerge(Arrays.asList(file("a.ofd", "A"), file("b.pdf", "B"), file("c.OFD", "C")), true));
        assertEquals(Arrays.asList("Main.xml", "0.ofd", "2.ofd"), Arrays.asList(zip.keySet().toArray()));
        assertTrue(zip.get("Main.xml").contains("Type=\"qikan.guotu\""));
        assertFalse(zip.get("Main.xml").contains("b.pdf"));

        Map<File, InputStream> tpl = Collections.<File, InputStream> singletonMap(file("t.xsl", "T"),
                new ByteArrayInputStream("<data/>".getBytes("UTF-8")));
        // The template file and its data stream are stored as 0.xsl and 1.xml and paired in one
        // Data element.
        zip = entries(factory.packTemplate(tpl, "pdf"));
        assertEquals("T", zip.get("0.xsl"));
        assertEquals("<data/>", zip.get("1.xml"));
        xml = zip.get("Main.xml");
        assertTrue(xml.contains("<Data TempType=\"xsl\">\n\t\t\t\t<Template>/0.xsl</Template>\n\t\t\t\t<FileLoc>/1.xml</FileLoc>"));

        // packer.properties 中没有登记打包器
        assertNull(factory.getPacker("any"));
    }
}
