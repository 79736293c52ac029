/*
 * Defines setters for an e-mail's sender, reply-to address, recipients (to, cc and bcc, each as
 * one address or an array), sent date, subject and plain-text body. Each setter may throw
 * MailParseException.
 */
package com.ralvalor.platform.mail;

import java.util.Date;

/**
 * 电子邮件内容
 */
public interface MailMessage {

	//发件人邮箱
	public void setFrom(String from) throws MailParseException;

	//回复邮箱
	public void setReplyTo(String replyTo) throws MailParseException;

	//收件人邮箱
	public void setTo(String to) throws MailParseException;

	//收件人数组
	public void setTo(String[] to) throws MailParseException;

	//抄送人邮箱
	public void setCc(String cc) throws MailParseException;

	//抄送人邮箱数组
	public void setCc(String[] cc) throws MailParseException;

	//暗送
	public void setBcc(String bcc) throws MailParseException;

	public void setBcc(String[] bcc) throws MailParseException;

	public void setSentDate(Date sentDate) throws MailParseException;

	//邮件主题
	public void setSubject(String subject) throws MailParseException;

	/**
	 * 邮件文本消息
	 */
	void setText(String text) throws MailParseException;

}
