/*
 * Checked exception for a queue or cache used before it has been initialized; it carries only a
 * message.
 */
package com.ralvalor.platform.cacheableQueue.exception;

/**
 * 队列或缓存未初始化异常。
 */
public class UninitializedException extends Exception {

    private static final long serialVersionUID = 1L;

    public UninitializedException(String message) {
        super(message);
    }

}
