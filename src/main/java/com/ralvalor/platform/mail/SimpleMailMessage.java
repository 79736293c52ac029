/*
 * Holds the fields of a plain-text mail as simple values for a sender to convert; nothing is
 * validated here.
 */
package com.ralvalor.platform.mail;

import java.util.Date;

/**
 * 简单的文本邮件内容
 */
public class SimpleMailMessage implements MailMessage {

	private String from;

	private String replyTo;

	/**
	 * Recipients are kept as arrays; each single-address setter wraps its one address in a
	 * one-element array and replaces any earlier list.
	 */
	private String[] to;

	private String[] cc;

	private String[] bcc;

	/**
	 * Left null unless set; when JavaMailSenderImpl converts the message, null fields are skipped
	 * and null recipient lists are passed on as null.
	 */
	private Date sentDate;

	private String subject;

	private String text;

	@Override
	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return this.from;
	}

	@Override
	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public String getReplyTo() {
		return this.replyTo;
	}

	@Override
	public void setTo(String to) {
		this.to = new String[] { to };
	}

	@Override
	public void setTo(String[] to) {
		// Stores the caller's array itself, so later changes to that array show up in this
		// message.
		this.to = to;
	}

	public String[] getTo() {
		return this.to;
	}

	@Override
	public void setCc(String cc) {
		this.cc = new String[] { cc };
	}

	@Override
	public void setCc(String[] cc) {
		this.cc = cc;
	}

	public String[] getCc() {
		return this.cc;
	}

	@Override
	public void setBcc(String bcc) {
		this.bcc = new String[] { bcc };
	}

	@Override
	public void setBcc(String[] bcc) {
		this.bcc = bcc;
	}

	public String[] getBcc() {
		return this.bcc;
	}

	@Override
	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	public Date getSentDate() {
		return this.sentDate;
	}

	@Override
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return this.subject;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

}
