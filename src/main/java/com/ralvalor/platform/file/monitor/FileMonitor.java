/*
 * Polls files for changes on one shared Timer thread and calls a FileListener when a file's
 * modification time changes. start registers at most one CheckTask per file name in checkTaskMap.
 * Each task wraps a FileChangedChecker and runs once immediately and then every period. All tasks
 * share the single timer thread, so a slow listener delays the checks of every other file.
 */
package com.ralvalor.platform.file.monitor;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件监控器，按周期轮询文件修改时间
 */
public final class FileMonitor {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private static final FileMonitor instance = new FileMonitor();

    /**
     * @return 单例
     */
    public static final FileMonitor getInstance() {
        return instance;
    }

    /**
     * Timer(String) starts a non-daemon thread, which keeps the JVM alive while monitoring runs.
     */
    private Timer checkTimer = new Timer("check timer");

    private final Map<String, TimerTask> checkTaskMap = new ConcurrentHashMap<String, TimerTask>(
            2);

    private final byte[] LOCK = new byte[0];

    /**
     * 启动文件监控，同一文件只启动一次
     * 
     * @param fileName
     *            文件名
     * @param listener
     *            监听器
     * @param period
     *            轮询周期(ms)，小于2000时使用5000
     */
    public void start(String fileName, FileListener listener, long period) {
        // Lock-free lookup first, then a recheck under LOCK, so concurrent starts for one name
        // schedule only one task. A later start with a different listener or period is ignored.
        TimerTask checkTask = this.checkTaskMap.get(fileName);
        if (null == checkTask) {
            synchronized (LOCK) {
                checkTask = this.checkTaskMap.get(fileName);
                if (null == checkTask) {
                    // Throws IllegalArgumentException if the file is missing, before anything is
                    // scheduled or stored in the map.
                    checkTask = new CheckTask(fileName, listener);
                    // A period below 2000 is replaced with 5000: 1000 becomes 5000, while 2000
                    // stays 2000.
                    this.checkTimer.schedule(checkTask, 0,
                            (period < 2000) ? 5000 : period);
                    this.checkTaskMap.put(fileName, checkTask);
                }
            }
        }
    }

    class CheckTask extends TimerTask {
        private String fileName = null;
        private FileChangedChecker checker = null;
        private FileListener listener = null;

        public CheckTask(String fileName, FileListener listener) {
            this.fileName = fileName;
            this.checker = new FileChangedChecker(fileName);
            this.listener = listener;
        }

        @Override
        public void run() {
            // Catching Throwable keeps exceptions out of the Timer thread; an uncaught one would
            // end that thread and stop every scheduled check.
            try {
                if (this.checker.check() && (null != this.listener)) {
                    logger.debug("文件{}有变更", this.fileName);
                    this.listener.onChanged(this.fileName);
                }
            } catch (Throwable t) {
                logger.warn("文件监控处理失败", t);
            }
        }
    }
}
