/*
 * Checks CallOfficeException messages by code, TaskStatus lookup by number, and
 * XmlTool.HTMLDecode.
 */
package ralleza.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ralleza.convert.model.TaskStatus;
import ralleza.convert.ziputils.XmlTool;

import org.junit.Test;

public class MessagesTest {

    @Test
    public void messagesAndCodes() {
        assertEquals("Does not support the format", new CallOfficeException(3).getMessage());
        assertEquals("Need Source and Result path!", new CallOfficeException(-1).getMessage());
        // Codes without a message fall back to "Unknown code : " plus the number.
        assertEquals("Unknown code : 9", new CallOfficeException(9).getMessage());
        assertEquals(TaskStatus.working, TaskStatus.valueOf(3));
        // A number with no status gives null.
        assertNull(TaskStatus.valueOf(6));
        // Entities are decoded in a single pass, so "&amp;nbsp;" becomes the text "&nbsp;" rather
        // than being decoded again.
        assertEquals("<a href=\"x\">&nbsp;' </a>", XmlTool.HTMLDecode("&lt;a href=&quot;x&quot;&gt;&amp;nbsp;&apos;&nbsp;&lt;/a&gt;"));
        assertNull(XmlTool.HTMLDecode(null));
    }
}
