/*
 * Tests a DefaultPool of size 2. Its validator rejects items in the invalid list, its destroy
 * records items, and its factory names items item-0, item-1 and so on. The tests cover the lending
 * limit, reuse, destruction of invalid returns, dispose, and bookkeeping under concurrent use.
 */
package ralleza.convert.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class DefaultPoolTest {

    /**
     * JUnit makes a new instance per test, so every test gets fresh lists, a fresh counter and a
     * fresh pool.
     */
    private final List<String> invalid = new ArrayList<String>();
    private final List<String> destroyed = new ArrayList<String>();
    private final AtomicInteger created = new AtomicInteger();

    private final DefaultPool<String> pool = new DefaultPool<String>(2, new IPool.Validator<String>() {
        @Override
        public boolean isValid(String t) {
            return !invalid.contains(t);
        }

        @Override
        public void destroy(String t) {
            destroyed.add(t);
        }
    }, new IPoolItemFactory<String>() {
        @Override
        public String create() {
            return "item-" + created.getAndIncrement();
        }
    });

    @Test
    public void lendsNoMoreThanSizeAndReusesReturnedItems() {
        String a = pool.get();
        String b = pool.get();
        // Both items are out, so a timed get gives null after 10 ms.
        assertNull(pool.get(10, TimeUnit.MILLISECONDS));
        pool.release(a);
        // The returned item is lent again, and nothing new is created.
        assertSame(a, pool.get(10, TimeUnit.MILLISECONDS));
        // 无效的对象被销毁，空出的位置可再借出新对象
        invalid.add(b);
        // b is invalid when released, so it is destroyed at once and its slot is freed.
        pool.release(b);
        assertEquals(Arrays.asList(b), destroyed);
        String c = pool.get();
        assertNotNull(c);
        // item-0 and item-1 already exist, so the next created item is item-2.
        assertEquals("item-2", c);
        pool.dispose();
        // Dispose destroys the idle a and the still-lent c, in that order.
        assertEquals(Arrays.asList(b, a, c), destroyed);
    }

    @Test
    public void concurrentBorrowersKeepTheBookkeeping() throws Exception {
        Thread[] threads = new Thread[4];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(() -> {
                // Four threads each borrow and return 20000 times against two slots.
                for (int j = 0; j < 20000; j++) {
                    pool.release(pool.get(1, TimeUnit.SECONDS));
                }
            });
            threads[i].start();
        }
        for (Thread t : threads) {
            t.join();
        }
        pool.dispose();
        // 每个对象恰好销毁一次
        assertEquals(created.get(), destroyed.size());
        assertEquals(created.get(), new HashSet<String>(destroyed).size());
    }
}
