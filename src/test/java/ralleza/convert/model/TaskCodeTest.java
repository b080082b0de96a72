/*
 * Tests the TaskCode singleton. Codes are found by numeric string or by name, names and details
 * come from ParseCode, and the tests check finish and success flags and the order of keys.
 */
package ralleza.convert.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ralleza.convert.ParseCode;

import java.util.Arrays;

import org.junit.Test;

public class TaskCodeTest {

    @Test
    public void findsCodesByValueAndByName() {
        TaskCode tc = TaskCode.instance();
        TaskCode.Code failed = tc.code("-1");
        assertEquals(ParseCode.PACKAGE_ERROR.summary(), failed.getName());
        assertEquals(ParseCode.PACKAGE_ERROR.detail(), failed.getDetail());
        // The value "-1" and the name "PACKAGE_ERROR" return the same Code object.
        assertSame(failed, tc.code("PACKAGE_ERROR"));
        assertTrue(failed.isFinish());
        assertFalse(failed.isSuccess());
        // PROCESSING and -5 are not finished. -1 is finished but not successful, and 1 is both.
        assertFalse(tc.code("PROCESSING").isFinish());
        assertFalse(tc.code("-5").isFinish());
        TaskCode.Code done = tc.code("1");
        assertTrue(done.isFinish());
        assertTrue(done.isSuccess());
        assertNull(tc.code("NOTHING"));
        // Keys run from -1 down to -9, then 0 and 1.
        assertEquals(Arrays.asList("-1", "-2", "-3", "-4", "-5", "-6", "-7", "-8", "-9", "0", "1"), tc.keys());
    }
}
