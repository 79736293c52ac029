/*
 * Checked exception that carries only a message and no cause, so callers of the file methods must
 * declare it or catch it.
 */
package com.ralvalor.platform.file;

/**
 * 文件非法异常类：文件为null，或应为文件处是文件夹，应为文件夹处是文件
 */
public class IllegalFileException extends Exception {

    private static final long serialVersionUID = 1L;

    public IllegalFileException(String message) {
        super(message);
    }

}
