/*
 * Tests MultipleCMDConvertor with a shell script that acts as a resident process. The script logs
 * each start and prints ready. It then reads "convert src dst" lines, answers Done or Error, and
 * quits on "exit". A second script exits after one command without answering, and that conversion
 * must fail. Requires /bin/sh.
 */
package ralleza.convert.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultipleCMDConvertorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static class Resident extends MultipleCMDConvertor {
        /**
         * Remembers the process after a conversion, so the test can wait for it once the convertor
         * is destroyed.
         */
        private Process started;

        @Override
        protected boolean doConvert(String srcPath, String dstPath) throws Exception {
            int r = execute(application, srcPath, dstPath);
            started = process;
            // A conversion succeeds only when execute returns FLAG_DONE.
            return r == FLAG_DONE;
        }
    }

    @Test
    public void residentProcessConvertsLineByLine() throws Exception {
        File log = tmp.newFile("starts.log");
        File script = tmp.newFile("resident.sh");
        // Each start appends one "start" line to the log, so the line count equals the number of
        // processes started.
        Files.write(script.toPath(), Arrays.asList("#!/bin/sh",
                "echo start >> " + log,
                "echo ready",
                "while read cmd a b; do",
                "  case \"$cmd\" in",
                "    exit) exit 0;;",
                "    convert) if eval cp $a $b 2>/dev/null; then echo Done; else echo Error; fi;;",
                "  esac",
                "done"));
        script.setExecutable(true);
        File src = tmp.newFile("a.txt");
        Files.write(src.toPath(), "a".getBytes("UTF-8"));

        Resident c = new Resident();
        c.setApplication(script.getPath());
        assertTrue(c.convert(src, new File(tmp.getRoot(), "a.ofd")));
        // A missing source gets Error back, so the result is false and the process stays up.
        assertFalse(c.convert(new File(tmp.getRoot(), "missing.txt"), new File(tmp.getRoot(), "b.ofd")));
        assertTrue(c.convert(src, new File(tmp.getRoot(), "c.ofd")));
        // Three conversions, one of them failed, produced a single start, so they all shared one
        // process.
        assertEquals(Arrays.asList("start"), Files.readAllLines(log.toPath()));
        assertEquals("a", new String(Files.readAllBytes(new File(tmp.getRoot(), "c.ofd").toPath()), "UTF-8"));

        c.destroy();
        // Destroy must end the process within five seconds.
        assertTrue(c.started.waitFor(5, TimeUnit.SECONDS));
    }

    @Test(timeout = 10000)
    public void processExitingWithoutResultFailsTheConversion() throws Exception {
        File script = tmp.newFile("dying.sh");
        // The script reads one command and exits with status 1 without any answer. The timeout
        // stops a hang if the convertor waited forever.
        Files.write(script.toPath(), Arrays.asList("#!/bin/sh", "echo ready", "read cmd", "exit 1"));
        script.setExecutable(true);
        File src = tmp.newFile("d.txt");
        Files.write(src.toPath(), "d".getBytes("UTF-8"));

        Resident c = new Resident();
        c.setApplication(script.getPath());
        assertFalse(c.convert(src, new File(tmp.getRoot(), "d.ofd")));
    }
}
