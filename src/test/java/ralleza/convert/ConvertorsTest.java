/*
 * Tests plugin-driven conversion through Convertors. A jar is built whose ServiceLoader file lists
 * two test plugins, and its folder's parent is published as the plugin directory. Tests cover
 * choosing plugin pools by file type and trying the next one on failure, type detection by
 * content, named pools, PluginAgent, and stream conversion. CmdConvertor.RUNS records the command
 * of each attempt and is cleared before every test.
 */
package ralleza.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ralleza.convert.testplugin.CmdPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Convertors 在静态初始化时载入插件，插件目录须在此之前设置，故插件相关测试都在本类中
 */
public class ConvertorsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void plugins() throws Exception {
        // The jar goes in plugins/test, and the property points at plugins, the folder that holds
        // plugin subfolders.
        File dir = tmp.newFolder("plugins", "test");
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "plugin-test.jar")));
        // The services file names the plugin interface and lists one implementing class per line.
        // Both classes come from the test classpath.
        jar.putNextEntry(new ZipEntry("META-INF/services/ralleza.convert.impl.IConvertorPlugin"));
        jar.write("ralleza.convert.testplugin.CmdPlugin\nralleza.convert.testplugin.fail.FailPlugin\n".getBytes("UTF-8"));
        jar.close();
        System.setProperty(Convertors.PLUGIN_DIR_NEW, dir.getParent());
    }

    @AfterClass
    public static void dispose() {
        // After disposal, no pool is found for "txt".
        Convertors.dispose();
        assertNull(Convertors.findPool("txt"));
    }

    @Before
    public void clearRuns() {
        // RUNS is static and keeps entries across tests, so each test starts from an empty list.
        CmdPlugin.CmdConvertor.RUNS.clear();
    }

    private File file(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    private String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void convertsByTypeCheapestFirstThenNext() throws Exception {
        // For txt the "fail" pool is found first. The "copy" pool is reachable by name.
        assertEquals("fail", Convertors.findPool("txt").name());
        assertEquals("copy", Convertors.getPool("copy").name());
        File dst = new File(tmp.getRoot(), "a.ofd");
        assertTrue(Convertors.convert(file("a.txt", "hello"), dst));
        // The false command runs first and fails. Then cp runs and copies the content, so the
        // conversion succeeds.
        assertEquals(Arrays.asList("false", "cp"), CmdPlugin.CmdConvertor.RUNS);
        assertEquals("hello", read(dst));
    }

    @Test
    public void failureAndTypeRules() throws Exception {
        // 异常后仍尝试下一个插件，最后一个返回 false
        assertFalse(Convertors.convert(file("b.csv", ""), new File(tmp.getRoot(), "b.ofd")));
        // For csv, cp runs first and throws on the empty file. False then runs last, and its false
        // result is what convert returns.
        assertEquals(Arrays.asList("cp", "false"), CmdPlugin.CmdConvertor.RUNS);
        // 同价的插件都保留
        CmdPlugin.CmdConvertor.RUNS.clear();
        assertFalse(Convertors.convert(file("l.log", ""), new File(tmp.getRoot(), "l.ofd")));
        assertEquals(Arrays.asList("cp", "false"), CmdPlugin.CmdConvertor.RUNS);
        // 最后一个插件的异常抛给调用者
        try {
            // For txt the order is false, then cp. Here cp runs last and throws on the empty
            // source, so its EmptyFileException reaches the caller wrapped in ExecutionException.
            Convertors.convert(file("c.txt", ""), new File(tmp.getRoot(), "c.ofd"));
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof EmptyFileException);
        }
        // An .ofd source converted to .ofd gives false without throwing.
        assertFalse(Convertors.convert(file("d.ofd", "x"), new File(tmp.getRoot(), "d2.ofd")));
        try {
            // An extension with no pool throws PoolNotFoundException.
            Convertors.convert(file("e.abc", "x"), new File(tmp.getRoot(), "e.ofd"));
            fail();
        } catch (PoolNotFoundException e) {
        }
        // 内容识别优先于扩展名
        try {
            // Content starting with "%PDF-1.4" is detected as PDF despite the .txt name. No pool
            // exists for it.
            Convertors.convert(file("f.txt", "%PDF-1.4"), new File(tmp.getRoot(), "f.ofd"));
            fail();
        } catch (PoolNotFoundException e) {
        }
        // 类型不区分大小写，失败后同样尝试下一个
        File dst = new File(tmp.getRoot(), "g.ofd");
        assertTrue(Convertors.toOFD("TXT", file("g.txt", "g"), dst, null));
        assertEquals("g", read(dst));
        // 扩展名大写时以流传入，下一个插件仍读到完整内容
        dst = new File(tmp.getRoot(), "k.ofd");
        assertTrue(Convertors.convert(file("k.TXT", "k"), dst));
        assertEquals("k", read(dst));
    }

    @Test
    public void convertsThroughNamedPluginAndAgent() throws Exception {
        File dst = new File(tmp.getRoot(), "h.ofd");
        // Naming the pool skips the lookup by type.
        assertTrue(Convertors.convert("copy", file("h.txt", "h"), dst, null));
        assertEquals("h", read(dst));
        try {
            // An unknown pool name throws even though the files exist.
            Convertors.convert("none", dst, dst, null);
            fail();
        } catch (PoolNotFoundException e) {
        }
        // The agent is bound to the copy pool, so convert2Pdf also just copies the content.
        PluginAgent agent = new PluginAgent("copy");
        String src = file("i.txt", "i").getPath();
        assertTrue(agent.convert2Ofd(src, tmp.getRoot() + "/i.ofd"));
        assertTrue(agent.convert2Pdf(src, tmp.getRoot() + "/i.pdf", null));
        assertEquals("i", read(new File(tmp.getRoot(), "i.pdf")));
        assertFalse(new PluginAgent("fail").convert2Ofd(src, tmp.getRoot() + "/j.ofd"));
    }

    @Test
    public void commandConvertorTakesStreamsAndLeavesNoTempFiles() throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        // With streams there are no file names, so these arguments supply the source and result
        // names.
        args.put("_srcName", "in.txt");
        args.put("_dstName", "out.ofd");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(Convertors.convert("copy", new ByteArrayInputStream("stream".getBytes("UTF-8")), out, args));
        assertArrayEquals("stream".getBytes("UTF-8"), out.toByteArray());
        // Any file still starting with "CmdConvertor_" in the system temp directory fails the
        // test.
        String[] left = new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("CmdConvertor_"));
        assertEquals(0, left.length);
    }
}
