/*
 * Round-trip test: options saved to a properties file load back with the same mode, password,
 * machine code and key location. Loading a missing file does not throw and leaves the defaults,
 * password mode and a null password.
 */
package ralleza.convert.ziputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnvelopeOptionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savesAndLoadsOptions() {
        String file = new File(tmp.getRoot(), "envelope.properties").getPath();
        EnvelopeOptions saved = new EnvelopeOptions();
        saved.setEnvelopeMode(EnvelopeOptions.ENVELOP_MODE_USBKEY);
        saved.setPassword("secret");
        saved.setMachinecode("M-1");
        saved.setPubkeyLoc("/keys/pub.pem");
        saved.saveToFile(file);

        EnvelopeOptions loaded = new EnvelopeOptions();
        loaded.loadFromFile(file);
        assertEquals(EnvelopeOptions.ENVELOP_MODE_USBKEY, loaded.getEnvelopeMode());
        assertEquals("secret", loaded.getPassword());
        assertEquals("M-1", loaded.getMachinecode());
        assertEquals("/keys/pub.pem", loaded.getPubkeyLoc());

        EnvelopeOptions none = new EnvelopeOptions();
        none.loadFromFile(new File(tmp.getRoot(), "missing").getPath());
        assertEquals(EnvelopeOptions.ENVELOP_MODE_PASSWORD, none.getEnvelopeMode());
        assertNull(none.getPassword());
    }
}
