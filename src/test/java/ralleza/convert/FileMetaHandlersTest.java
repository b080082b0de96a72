/*
 * Tests FileMetaHandlers lookup, which finds a handler by provider name or class name, or
 * instantiates a named class, plus sub truncation.
 */
package ralleza.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FileMetaHandlersTest {

    @Test
    public void findsHandlersByProviderClassOrNewInstance() {
        // TestMetaHandler is registered as a service, so its simple name finds it. Its class name
        // returns the very same instance.
        IFileMetaHandler registered = FileMetaHandlers.findHandler("TestMetaHandler");
        assertTrue(registered instanceof TestMetaHandler);
        assertSame(registered, FileMetaHandlers.findHandler(TestMetaHandler.class.getName()));
        // 未登记的类按类名创建，之后按提供者名称也能找到
        IFileMetaHandler created = FileMetaHandlers.findHandler(TestMetaHandler.Unregistered.class.getName());
        assertTrue(created instanceof TestMetaHandler.Unregistered);
        assertSame(created, FileMetaHandlers.findHandler("Unregistered"));
        // A class that is not a handler, an unknown name and null all give null.
        assertNull(FileMetaHandlers.findHandler("java.lang.String"));
        assertNull(FileMetaHandlers.findHandler("nothing"));
        assertNull(FileMetaHandlers.findHandler(null));
    }

    @Test
    public void sub() {
        // sub keeps at most the first n characters. Shorter text is returned whole, and null stays
        // null.
        assertEquals("abc", FileMetaHandlers.sub("abcdef", 3));
        assertEquals("ab", FileMetaHandlers.sub("ab", 3));
        assertNull(FileMetaHandlers.sub(null, 3));
    }
}
