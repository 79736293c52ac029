/*
 * Checked exception raised when reading or writing a queue's cache fails, optionally wrapping the
 * underlying cause.
 */
package com.ralvalor.platform.cacheableQueue.exception;

/**
 * 队列缓存访问失败异常。
 */
public class QueueCacheAccessFailureException extends Exception {

    private static final long serialVersionUID = 1L;

    public QueueCacheAccessFailureException(String message) {
        super(message);
    }

    /**
     * Keeps the lower-level failure as the cause so its stack trace is not lost.
     */
    public QueueCacheAccessFailureException(String message, Throwable cause) {
        super(message, cause);
    }

}
