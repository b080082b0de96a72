/*
 * Tests PluginUtil.timeout parsing and how BaseConvertor.maxWaitTime picks minutes by source size.
 * Sized returns a settable size and does nothing else.
 */
package ralleza.convert.impl;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PluginUtilTest {

    private static class Sized extends BaseConvertor {
        private long size;

        @Override
        protected long sourceSize() {
            return size;
        }

        @Override
        protected boolean doConvert() {
            return true;
        }

        @Override
        public void init() {
        }

        @Override
        public void destroy() {
        }
    }

    private long minutes(Sized c, long size) throws Exception {
        c.size = size;
        return TimeUnit.MILLISECONDS.toMinutes(c.maxWaitTime());
    }

    @Test
    public void timeoutSpacesPickMinutesBySourceSize() throws Exception {
        // 区间按大小排序，格式不对的项跳过，最后一项为上限之外的时间
        PluginUtil.Space[] spaces = PluginUtil.timeout("10M=5;bad;1k=1;30");
        assertEquals(3, spaces.length);
        assertEquals(1024, spaces[0].max);
        assertEquals(10 * 1024 * 1024, spaces[1].max);

        Sized c = new Sized();
        // Without spaces the wait is 15 minutes whatever the size.
        assertEquals(15, minutes(c, 100));
        c.setSpaces(spaces);
        // Bounds are inclusive: 1024 bytes gets 1 minute, 1025 bytes gets 5.
        assertEquals(1, minutes(c, 1024));
        assertEquals(5, minutes(c, 1025));
        // 100M is past the 10M bound and gets the fallback of 30 minutes. Size -1 does too.
        assertEquals(30, minutes(c, 100L * 1024 * 1024));
        assertEquals(30, minutes(c, -1));
    }
}
