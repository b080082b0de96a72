/*
 * Tests ConvertAgent against the ConvertServer stub, which is started in this JVM through
 * reflection and returns the uploaded package unchanged. Because of that, the saved result file is
 * the package the agent built. Tests unpack it to check the Type and Target attributes in
 * Main.xml, the numbered source entries and the metadata entries. Other tests check failures:
 * unsupported or missing input throws IOException, while an unreachable server or a blank reply
 * makes the call return false.
 */
package ralleza.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ralleza.office.PackerFactoryTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 对 stubs/ConvertServer 替身测试，替身原样返回上传的转换包
 */
public class ConvertAgentTest {

    /**
     * One temporary folder is shared by every test in the class and removed after the last one.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static ConvertAgent agent;

    /**
     * Binding port 0 lets the OS choose a free port. The socket is then closed so the stub server
     * can bind that port.
     */
    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        int port = freePort();
        // invoke blocks until main returns, so the stub's main must start its server and return
        // for setup to finish. The port is its only argument.
        Class.forName("ConvertServer").getMethod("main", String[].class)
                .invoke(null, (Object) new String[] { String.valueOf(port) });
        agent = new ConvertAgent("http://127.0.0.1:" + port);
    }

    private static String src(String name, String content) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f.getPath();
    }

    private static String dst(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    private static Map<String, String> entries(String zip) throws IOException {
        return PackerFactoryTest.entries(new FileInputStream(zip));
    }

    @Test
    public void convert2OfdUploadsThePackageAndSavesTheResult() throws Exception {
        String dst = dst("a.ofd");
        // The source is stored by position and extension, as "0.doc". The metadata map becomes its
        // own entry. With no type given, Main.xml carries the default type and target "ofd".
        assertTrue(agent.convert2Ofd(src("a.doc", "A"), dst, Collections.singletonMap("meta.xml", "<m/>")));
        Map<String, String> zip = entries(dst);
        assertTrue(zip.get("Main.xml").contains("Type=\"wenjian.tongyong\" Target=\"ofd\""));
        assertEquals("A", zip.get("0.doc"));
        assertEquals("<m/>", zip.get("meta.xml"));
    }

    @Test
    public void pdfConversionsPackForPdf() throws Exception {
        String dst = dst("b.pdf");
        assertTrue(agent.convert2Pdf(src("b.ofd", "B"), dst));
        // The same destination is reused, and the second call overwrites it. Plain PDF conversion
        // sets target "pdf", while the quick variant packs with type "custom.pdf".
        assertTrue(entries(dst).get("Main.xml").contains("Target=\"pdf\""));
        assertTrue(agent.quickConvert2Pdf(src("c.ofd", "C"), dst));
        assertTrue(entries(dst).get("Main.xml").contains("Type=\"custom.pdf\""));
    }

    @Test
    public void fileListsPackEveryFile() throws Exception {
        String dst = dst("d.ofd");
        // Each file in the list is numbered by its index, giving 0.doc and 1.xls.
        assertTrue(agent.file2OFD(Arrays.asList(src("d.doc", "D"), src("e.xls", "E")), dst));
        Map<String, String> zip = entries(dst);
        assertEquals("D", zip.get("0.doc"));
        assertEquals("E", zip.get("1.xls"));
        // A null second argument still yields a PDF-targeted package.
        assertTrue(agent.file2PDF(Arrays.asList(src("f.ofd", "F")), null, dst));
        assertTrue(entries(dst).get("Main.xml").contains("Target=\"pdf\""));
    }

    @Test
    public void badInputsAndDeadServer() throws Exception {
        try {
            // An .exe source and a missing source both fail with IOException before any result is
            // produced.
            agent.file2OFD(src("g.exe", "G"), dst("g.ofd"));
            fail();
        } catch (IOException e) {
        }
        try {
            agent.file2PDF(dst("missing.doc"), dst("h.pdf"));
            fail();
        } catch (IOException e) {
        }
        // Nothing listens on a freshly freed port, so the connection fails. That case is reported
        // as false rather than thrown.
        ConvertAgent dead = new ConvertAgent("http://127.0.0.1:" + freePort());
        assertFalse(dead.quickConvert2Pdf(src("i.doc", "I"), dst("i.pdf")));
    }

    @Test(timeout = 10000)
    public void blankStatusFailsTheConversion() throws Exception {
        // 对每个请求都回答空白的服务器
        HttpServer blank = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        blank.createContext("/", ex -> {
            // The upload is read fully before replying. Status 200 with length -1 sends headers
            // and no body. The test timeout stops a hang if the agent waited for more.
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        blank.start();
        try {
            ConvertAgent agent = new ConvertAgent("http://127.0.0.1:" + blank.getAddress().getPort());
            // An empty 200 reply counts as a failed conversion.
            assertFalse(agent.quickConvert2Pdf(src("j.doc", "J"), dst("j.pdf")));
        } finally {
            blank.stop(0);
        }
    }
}
