package org.qualavik.Alarm;

import android.util.Log;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain text mail over authenticated SMTP. The server is a setting: the system
 * properties gmailsender.smtp.host, gmailsender.smtp.port and gmailsender.smtp.ssl (SSL from the
 * first byte) default to Gmail's smtp.gmail.com, 465 and true.
 */
public class GmailSender {
	private static final String TAG = "GmailSender.java";
	private String user;
	private String password;
	private Session session;

	public GmailSender(String user, String password) {
		this.user = user;
		this.password = password;

		Properties props = new Properties();
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host", System.getProperty("gmailsender.smtp.host", "smtp.gmail.com"));
		props.put("mail.smtp.port", System.getProperty("gmailsender.smtp.port", "465"));
		props.put("mail.smtp.ssl.enable", System.getProperty("gmailsender.smtp.ssl", "true"));
		props.put("mail.smtp.auth", "true");
		session = Session.getInstance(props);
	}

	/**
	 * recipients is one address or several separated by commas.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		Log.d(TAG, "Sending to " + recipients + " via " + session.getProperty("mail.smtp.host"));
		Transport.send(message, user, password);
	}
}
