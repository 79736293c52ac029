/*
 * Checked exception that FileOperator throws when creating or writing a file fails, or when
 * reading it raises an IOException, which is kept as the cause.
 */
package com.ralvalor.platform.file;

/**
 * 文件访问异常类
 */
public class AccessDeniedException extends Exception {

    private static final long serialVersionUID = 2926868852379614504L;

    public AccessDeniedException() {
        super();
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(Throwable cause) {
        super(cause);
    }

}
