/*
 * Narrows MailException to failures while building or reading message content, so callers can
 * catch it separately.
 */
package com.ralvalor.platform.mail;

/**
 * 邮件内容解析失败时抛出的异常
 */
public class MailParseException extends MailException {

	private static final long serialVersionUID = 1L;

	public MailParseException(String message, Throwable cause) {
		super(message, cause);
	}

}
