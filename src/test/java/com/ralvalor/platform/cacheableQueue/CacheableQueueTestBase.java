/*
 * Holds the queue tests shared by both cache types; each subclass supplies the TypeOfCache, the
 * parameter map and a new Cacheable. Every key is prefixed with the cache type, so the file and
 * MongoDB runs never share a key. Queues come either from the factory or from newQueue, which
 * builds a fresh cache and queue as a new process would. A fresh queue must be recovered or
 * cleared before use. Each test clears its key first, so leftovers from earlier runs cannot change
 * the results.
 */
package com.ralvalor.platform.cacheableQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvalor.platform.cacheableQueue.cache.Cacheable;
import com.ralvalor.platform.cacheableQueue.fifo.FIFOCacheableQueue;

import java.util.Map;

import org.junit.Test;

/**
 * 两种缓存共用的队列测试：经CacheableQueueFactory存取，以及进程重启后的恢复。
 */
public abstract class CacheableQueueTestBase {

    protected abstract TypeOfCache typeOfCache();

    protected abstract Map<String, String> parameters();

    protected abstract Cacheable newCache();

    /**
     * 重启后所有元素取完时，检查缓存对已完成元素的处理。
     */
    protected void assertSpentElementsReleased(String key) {
    }

    protected CacheableQueue<String> queueFromFactory(String key, boolean isWaiting) throws Exception {
        return CacheableQueueFactory.getCacheableQueue(typeOfCache() + key, String.class, isWaiting, Algorithm.FIFO,
                typeOfCache(), parameters());
    }

    /**
     * 新建缓存和队列，如同新的进程。
     */
    protected FIFOCacheableQueue<String> newQueue(String key) throws Exception {
        Cacheable cache = newCache();
        // init checks that the cache is reachable before the queue uses it; a failure surfaces
        // here as QueueCacheAccessFailureException.
        cache.init();
        return new FIFOCacheableQueue<String>(typeOfCache() + key, String.class, cache, typeOfCache(), Algorithm.FIFO, false);
    }

    @Test
    public void putAndTakeInOrder() throws Exception {
        CacheableQueue<String> queue = queueFromFactory("Job", false);
        // Clearing removes elements an earlier run left under this key, and it also prepares the
        // queue so that put is accepted.
        queue.clear();
        queue.put("a");
        queue.put("b");
        queue.put("c");
        // "a" is taken before "d" is added, but the order stays a, b, c, d; a take on the empty,
        // non-waiting queue returns null.
        assertEquals("a", queue.take());
        queue.put("d");
        assertEquals("b", queue.take());
        assertEquals("c", queue.take());
        assertEquals("d", queue.take());
        assertNull(queue.take());

        queue.put("e");
        // "f" goes ahead of the already queued "e", so it is taken first.
        queue.put4FirstTaking("f");
        assertEquals("f", queue.take());
        assertEquals("e", queue.take());
        assertNull(queue.take());
    }

    @Test
    public void restartTakesTheElementsNotYetTaken() throws Exception {
        FIFOCacheableQueue<String> first = newQueue("Restart");
        first.clear();
        for (int i = 0; i < 1500; ++i) {
            first.put("e" + i);
        }
        // The first queue takes e0 to e9, so after the restart the next element to take is e10.
        for (int i = 0; i < 10; ++i) {
            assertEquals("e" + i, first.take());
        }

        // A second queue on the same key with its own new cache acts as a restarted process; the
        // first queue is simply left unused.
        FIFOCacheableQueue<String> second = newQueue("Restart");
        second.recover();
        // 恢复时只读入了部分元素，之后放入的元素排在缓存中未读入的元素之后
        second.put("e1500");
        // Covers e10 to e1499 from the cache, 1490 elements, plus the newly added e1500.
        for (int i = 10; i <= 1500; ++i) {
            assertEquals("e" + i, second.take());
        }
        assertNull(second.take());
        assertSpentElementsReleased(typeOfCache() + "Restart");
    }

    @Test
    public void clearEmptiesTheQueueForALaterRecover() throws Exception {
        FIFOCacheableQueue<String> first = newQueue("Clear");
        first.clear();
        first.put("a");
        // "b" is put at the head before the restart, to check that head insertion is persisted
        // too.
        first.put4FirstTaking("b");

        FIFOCacheableQueue<String> second = newQueue("Clear");
        second.recover();
        // "b" comes first after recover, so the head position survived in the cache.
        assertEquals("b", second.take());
        // Clearing also removes "a" from the cache, so the third queue recovers nothing.
        second.clear();

        FIFOCacheableQueue<String> third = newQueue("Clear");
        third.recover();
        assertNull(third.take());
    }

}
