/*
 * A JavaMail MimeMessage tied to a session that also holds a default character encoding, which is
 * set once in the constructor and can only be read after that.
 */
package com.ralvalor.platform.mail.javamail;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * SmartMimeMessage功能：使用默认编码发送邮件
 */
class SmartMimeMessage extends MimeMessage {

	private final String defaultEncoding;

	public SmartMimeMessage(Session session, String defaultEncoding) {
		super(session);
		this.defaultEncoding = defaultEncoding;
	}

	public final String getDefaultEncoding() {
		return this.defaultEncoding;
	}

}
