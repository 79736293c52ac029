/*
 * Checked exception for an element type that cannot be handled; it is always built with the
 * underlying cause.
 */
package com.ralvalor.platform.cacheableQueue.exception;

/**
 * 元素类型非法异常。
 */
public class UnknownElementClassException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnknownElementClassException(String message, Throwable cause) {
        super(message, cause);
    }

}
