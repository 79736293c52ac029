package com.ralvalor.platform.mail;

/**
 * Sends plain messages; failures are reported only as MailException.
 */
public interface MailSender {

	/**
	 * Sends a single plain message.
	 */
	void send(SimpleMailMessage simpleMessage) throws MailException;

	/**
	 * Send the given array of simple mail messages in batch.
	 */
	void send(SimpleMailMessage[] simpleMessages) throws MailException;

}
