package org.qualavik.Alarm;

public class GmailSender {
	public GmailSender(String user, String password) { throw new UnsupportedOperationException(); }
	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception { throw new UnsupportedOperationException(); }
}
