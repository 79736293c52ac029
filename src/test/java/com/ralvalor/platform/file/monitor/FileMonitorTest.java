/*
 * Starts the FileMonitor singleton on a temporary file with a listener and a third argument of
 * 2000. It checks that no callback comes while the file is unchanged. It then moves the
 * last-modified time forward by 10 seconds and waits up to 10 seconds for a callback carrying the
 * file's path.
 */
package com.ralvalor.platform.file.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileMonitorTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listenerIsCalledAfterTheFileChanges() throws Exception {
        File file = folder.newFile("watched.txt");
        // The callback may run on another thread, and an anonymous class can only capture
        // effectively final locals, so a one-slot array and a latch pass the result back.
        final String[] changed = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        FileMonitor.getInstance().start(file.getPath(), new FileListener() {
            @Override
            public void onChanged(String fileName) {
                changed[0] = fileName;
                latch.countDown();
            }
        }, 2000);
        // 首次检查在启动时立即进行，文件未变化时不通知
        Thread.sleep(300);
        assertEquals(1, latch.getCount());
        // Only the timestamp changes, not the content, so detection has to rest on last-modified
        // time.
        assertTrue(file.setLastModified(file.lastModified() + 10000));
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals(file.getPath(), changed[0]);
    }

}
