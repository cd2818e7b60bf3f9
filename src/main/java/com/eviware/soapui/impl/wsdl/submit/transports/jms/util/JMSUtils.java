package com.eviware.soapui.impl.wsdl.submit.transports.jms.util;

import jakarta.jms.BytesMessage;
import jakarta.jms.JMSException;
import jakarta.jms.TextMessage;

import java.io.UnsupportedEncodingException;

/**
 * Reading the text of JMS messages. A message that cannot be read gives an
 * IllegalStateException carrying the JMS error.
 */
public final class JMSUtils {
	public static final String DEFAULT_BYTES_ENCODING = "UTF-8";

	private JMSUtils() {
	}

	public static String extractStringMessage(TextMessage message) {
		try {
			return message.getText();
		} catch (JMSException e) {
			throw new IllegalStateException("Unable to read the text of the JMS message", e);
		}
	}

	/**
	 * The whole body of a bytes message decoded with the encoding (UTF-8 for null); the message is
	 * read from its start and left reset.
	 */
	public static String extractStringMessage(BytesMessage message, String encoding) {
		try {
			message.reset();
			byte[] bytes = new byte[(int) message.getBodyLength()];
			message.readBytes(bytes);
			message.reset();
			return new String(bytes, encoding == null ? DEFAULT_BYTES_ENCODING : encoding);
		} catch (JMSException e) {
			throw new IllegalStateException("Unable to read the body of the JMS message", e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unsupported encoding " + encoding, e);
		}
	}
}
