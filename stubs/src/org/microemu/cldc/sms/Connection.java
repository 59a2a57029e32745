/*
 * Stand-in for the phone's SMS sending (not MicroEmulator's own code). MicroEmulator opens
 * "sms://" through the class of this name; microemu-jsr-120's one sends nothing, so this one
 * stands before it on the classpath. send hands the message on as a phone would: its address and
 * text as one line on standard output, and appended to the file that the system property
 * "sms.outbox" names, where one is set.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages: " + type);
		}
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("receiving is not supported");
	}

	public void send(Message message) throws IOException {
		String line = message.getAddress() + " " + ((TextMessage) message).getPayloadText();
		System.out.println(line);
		String outbox = System.getProperty("sms.outbox");
		if (outbox != null) {
			PrintStream out = new PrintStream(new FileOutputStream(outbox, true), true, "UTF-8");
			out.println(line);
			out.close();
		}
	}

	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
	}

	static class Text implements TextMessage {
		private String address;
		private String text;
		private final Date timestamp = new Date();

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return timestamp;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
