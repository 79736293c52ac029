/*
 * Runs the shared queue tests against CacheOfFile in one temporary folder that all tests in the
 * class share. Each queue key gets its own folder under that root. It adds file-specific checks: a
 * waiting take that returns an element another thread puts later, a put on a queue that was never
 * recovered or cleared, and init with no path.
 */
package com.ralvalor.platform.cacheableQueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralvalor.platform.cacheableQueue.cache.CacheOfFile;
import com.ralvalor.platform.cacheableQueue.cache.Cacheable;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UninitializedException;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCacheableQueueTest extends CacheableQueueTestBase {

    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    @Override
    protected TypeOfCache typeOfCache() {
        return TypeOfCache.FILE;
    }

    @Override
    protected Map<String, String> parameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        // The folder path is the only parameter CacheOfFile receives.
        parameters.put(CacheOfFile.PATH_KEY, FOLDER.getRoot().getPath());
        return parameters;
    }

    @Override
    protected Cacheable newCache() {
        return new CacheOfFile(parameters());
    }

    /**
     * 1500个元素从id 2305843009213693952起，分布在3个文件中，取完后前2个文件移入unused。
     */
    @Override
    protected void assertSpentElementsReleased(String key) {
        // File.list returns null when the "unused" folder is missing; Arrays.sort then throws, and
        // the test fails.
        String[] spent = new File(FOLDER.getRoot(), key + "/unused").list();
        Arrays.sort(spent);
        assertArrayEquals(new String[] { "elements.2305843009213694", "elements.2305843009213695" }, spent);
    }

    /**
     * The timeout ends the test if take blocks and the element never arrives.
     */
    @Test(timeout = 10000)
    public void waitingTakeReturnsTheElementPutByAnotherThread() throws Exception {
        final CacheableQueue<String> queue = queueFromFactory("Waiting", true);
        queue.clear();
        new Thread() {
            @Override
            public void run() {
                try {
                    // The 200 ms delay makes it likely that take on the main thread is already
                    // waiting when "x" is put.
                    Thread.sleep(200);
                    queue.put("x");
                } catch (Exception e) {
                    // An exception thrown here does not fail the test directly; take would keep
                    // waiting until the timeout instead.
                    throw new IllegalStateException(e);
                }
            }
        }.start();
        assertEquals("x", queue.take());
    }

    @Test(expected = UninitializedException.class)
    public void putBeforeRecoverOrClearFails() throws Exception {
        // newQueue neither recovers nor clears the queue, so the very first put throws.
        newQueue("Uninitialized").put("a");
    }

    @Test(expected = QueueCacheAccessFailureException.class)
    public void cacheWithoutPathFailsToInit() throws Exception {
        // The empty map has no PATH_KEY entry.
        new CacheOfFile(new HashMap<String, String>()).init();
    }

}
