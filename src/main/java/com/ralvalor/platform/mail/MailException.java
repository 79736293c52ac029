/*
 * Checked base exception for mail failures, always carrying a message and its cause.
 */
package com.ralvalor.platform.mail;

/**
 * 邮件处理或发送失败时抛出的异常
 */
public class MailException extends Exception {

	private static final long serialVersionUID = 1L;

	public MailException(String message, Throwable cause) {
		super(message, cause);
	}

}
