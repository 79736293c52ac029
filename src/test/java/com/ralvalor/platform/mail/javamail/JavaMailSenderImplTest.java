/*
 * A GreenMail rule starts an SMTP server on loopback with a dynamic port for each test. A helper
 * points JavaMailSenderImpl at that port with UTF-8 as the default encoding. The tests send a
 * simple message to To and Cc recipients and send a MimeMessage created by the sender. A send to a
 * port where nothing listens must raise MailException.
 */
package com.ralvalor.platform.mail.javamail;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;
import com.ralvalor.platform.mail.MailException;
import com.ralvalor.platform.mail.SimpleMailMessage;

import java.net.ServerSocket;

import javax.mail.Message.RecipientType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

/**
 * 以GreenMail的SMTP服务作为邮件服务器的替身。
 */
public class JavaMailSenderImplTest {

	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());

	private JavaMailSenderImpl sender(int port) {
		JavaMailSenderImpl sender = new JavaMailSenderImpl();
		sender.setHost("127.0.0.1");
		sender.setPort(port);
		sender.setDefaultEncoding("UTF-8");
		return sender;
	}

	@Test
	public void simpleMessageArrivesForEachRecipient() throws Exception {
		SimpleMailMessage message = new SimpleMailMessage();
		message.setFrom("from@example.com");
		message.setTo(new String[] { "to1@example.com", "to2@example.com" });
		message.setCc("cc@example.com");
		message.setSubject("测试邮件");
		message.setText("你好，世界！");
		sender(greenMail.getSmtp().getPort()).send(message);

		MimeMessage[] received = greenMail.getReceivedMessages();
		// There are two To addresses and one Cc, so three copies arrive, and each copy still lists
		// both To addresses.
		assertEquals(3, received.length);
		for (MimeMessage mimeMessage : received) {
			assertEquals("测试邮件", mimeMessage.getSubject());
			// Plain-text content comes back as a String; matching the Chinese text confirms the
			// UTF-8 round trip.
			assertEquals("你好，世界！", mimeMessage.getContent());
			assertEquals(2, mimeMessage.getRecipients(RecipientType.TO).length);
		}
	}

	@Test
	public void mimeMessageArrives() throws Exception {
		JavaMailSenderImpl sender = sender(greenMail.getSmtp().getPort());
		MimeMessage mimeMessage = sender.createMimeMessage();
		mimeMessage.setFrom(new InternetAddress("from@example.com"));
		mimeMessage.setRecipient(RecipientType.TO, new InternetAddress("to@example.com"));
		mimeMessage.setSubject("mime");
		mimeMessage.setText("body");
		sender.send(mimeMessage);

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("mime", received[0].getSubject());
	}

	@Test(expected = MailException.class)
	public void sendToAPortWhereNothingListensFails() throws Exception {
		int port;
		// The port is taken from a socket that is closed at once, so nothing is listening on it
		// when send runs.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		SimpleMailMessage message = new SimpleMailMessage();
		message.setFrom("from@example.com");
		message.setTo("to@example.com");
		message.setText("text");
		sender(port).send(message);
	}

}
