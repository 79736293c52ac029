/*
 * Adds JavaMail MimeMessage support to MailSender. It can create an empty message or one read from
 * a stream, and send a single message or an array of them.
 */
package com.ralvalor.platform.mail.javamail;

import com.ralvalor.platform.mail.MailException;
import com.ralvalor.platform.mail.MailSender;

import java.io.InputStream;

import javax.mail.internet.MimeMessage;

public interface JavaMailSender extends MailSender {

	MimeMessage createMimeMessage();

	MimeMessage createMimeMessage(InputStream contentStream) throws MailException;

	/**
	 * 发送邮件(文本消息,正文,附件,内嵌正文图片)
	 */
	void send(MimeMessage mimeMessage) throws MailException;

	void send(MimeMessage[] mimeMessages) throws MailException;

}
