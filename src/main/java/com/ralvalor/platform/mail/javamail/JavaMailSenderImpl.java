/*
 * Sends mail through SMTP using settings given by setters: host, port, an optional login and a
 * default encoding for subject and text. All messages are created against one Session built from
 * empty properties. SimpleMailMessage objects are first converted to MimeMessage by toMimeMessage,
 * and every send overload ends in the array form of send, which opens one connection, sends each
 * message to its own recipients and closes the connection afterwards.
 */
package com.ralvalor.platform.mail.javamail;

import com.ralvalor.platform.mail.MailException;
import com.ralvalor.platform.mail.MailParseException;
import com.ralvalor.platform.mail.SimpleMailMessage;

import java.io.InputStream;
import java.util.Properties;

import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * JavaMailSender的实现：通过SMTP服务器发送邮件
 */
public class JavaMailSenderImpl implements JavaMailSender {

	private final Session session = Session.getInstance(new Properties());

	private String host;

	/**
	 * -1 tells Transport.connect to use the default SMTP port.
	 */
	private int port = -1;

	private String username;

	private String password;

	private String defaultEncoding;

	//SMTP服务器地址
	public void setHost(String host) {
		this.host = host;
	}

	//SMTP服务器端口，不设置时使用默认端口
	public void setPort(int port) {
		this.port = port;
	}

	//登录用户名，不设置时不认证
	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	//邮件主题和文本的默认编码
	public void setDefaultEncoding(String defaultEncoding) {
		this.defaultEncoding = defaultEncoding;
	}

	@Override
	public MimeMessage createMimeMessage() {
		// SmartMimeMessage carries the default encoding so that toMimeMessage can read it back.
		return new SmartMimeMessage(session, defaultEncoding);
	}

	@Override
	public MimeMessage createMimeMessage(InputStream contentStream) throws MailException {
		try {
			// Parses a complete message from the stream; a parse error is reported as
			// MailParseException.
			return new MimeMessage(session, contentStream);
		} catch (MessagingException e) {
			throw new MailParseException("无法从输入流读取邮件。", e);
		}
	}

	@Override
	public void send(MimeMessage mimeMessage) throws MailException {
		send(new MimeMessage[] { mimeMessage });
	}

	@Override
	public void send(MimeMessage[] mimeMessages) throws MailException {
		// Declared outside the try so finally can close a transport that was obtained even when
		// connecting or sending fails.
		Transport transport = null;
		try {
			transport = session.getTransport("smtp");
			// One connection serves every message in the array; a failure on any message leaves
			// the loop, so the messages after it are not sent.
			transport.connect(host, port, username, password);
			for (MimeMessage mimeMessage : mimeMessages) {
				// Recipients are taken from the message's own To, Cc and Bcc headers.
				transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
			}
		} catch (MessagingException e) {
			throw new MailException("邮件发送失败。", e);
		} finally {
			try {
				if (transport != null) {
					// A failure while closing is swallowed so it cannot replace an earlier sending
					// exception.
					transport.close();
				}
			} catch (MessagingException e) {
			}
		}
	}

	@Override
	public void send(SimpleMailMessage simpleMessage) throws MailException {
		send(new SimpleMailMessage[] { simpleMessage });
	}

	@Override
	public void send(SimpleMailMessage[] simpleMessages) throws MailException {
		// Every message is converted before any is sent, so one bad address fails the whole batch
		// with nothing sent.
		MimeMessage[] mimeMessages = new MimeMessage[simpleMessages.length];
		for (int i = 0; i < simpleMessages.length; i++) {
			mimeMessages[i] = toMimeMessage(simpleMessages[i]);
		}
		send(mimeMessages);
	}

	/**
	 * 将简单邮件内容转为MimeMessage，主题和文本使用默认编码
	 */
	private MimeMessage toMimeMessage(SimpleMailMessage simpleMessage) throws MailParseException {
		// The cast holds because createMimeMessage builds a SmartMimeMessage.
		SmartMimeMessage mimeMessage = (SmartMimeMessage) createMimeMessage();
		String encoding = mimeMessage.getDefaultEncoding();
		try {
			if (simpleMessage.getFrom() != null) {
				mimeMessage.setFrom(new InternetAddress(simpleMessage.getFrom()));
			}
			if (simpleMessage.getReplyTo() != null) {
				mimeMessage.setReplyTo(new InternetAddress[] { new InternetAddress(simpleMessage.getReplyTo()) });
			}
			// A null recipient array from toAddresses is passed as null, which leaves that header
			// unset.
			mimeMessage.setRecipients(RecipientType.TO, toAddresses(simpleMessage.getTo()));
			mimeMessage.setRecipients(RecipientType.CC, toAddresses(simpleMessage.getCc()));
			mimeMessage.setRecipients(RecipientType.BCC, toAddresses(simpleMessage.getBcc()));
			if (simpleMessage.getSentDate() != null) {
				mimeMessage.setSentDate(simpleMessage.getSentDate());
			}
			if (simpleMessage.getSubject() != null) {
				// Subject and text use the default encoding read above.
				mimeMessage.setSubject(simpleMessage.getSubject(), encoding);
			}
			if (simpleMessage.getText() != null) {
				mimeMessage.setText(simpleMessage.getText(), encoding);
			}
		} catch (MessagingException e) {
			throw new MailParseException("邮件内容解析失败。", e);
		}
		return mimeMessage;
	}

	/**
	 * @return 地址数组，addresses为null时返回null
	 */
	private InternetAddress[] toAddresses(String[] addresses) throws AddressException {
		if (addresses == null) {
			return null;
		}
		InternetAddress[] result = new InternetAddress[addresses.length];
		for (int i = 0; i < addresses.length; i++) {
			// InternetAddress parses each entry; one malformed address throws AddressException,
			// which toMimeMessage reports as MailParseException.
			result[i] = new InternetAddress(addresses[i]);
		}
		return result;
	}
}
