/*
 * Parses a JMS endpoint string once, in the constructor, into the session name and the receive and
 * send destinations with their types, and keeps the original string for toString. A missing
 * segment, an empty segment or "-" leaves the matching name and type null.
 */
package com.eviware.soapui.impl.wsdl.submit.transports.jms;

/**
 * A JMS endpoint written as "jms://session::queue_receiveName::topic_sendName": the session
 * (connection settings) name, then the destination messages are received from and the one replies
 * are sent to, each prefixed with its type ("queue_" or "topic_"). A destination written as "-"
 * is not used.
 */
public class JMSEndpoint {
	public static final String JMS_ENDPOINT_PREFIX = "jms://";
	public static final String SEPARATOR = "::";
	public static final String QUEUE_PREFIX = "queue_";
	public static final String TOPIC_PREFIX = "topic_";

	public enum DestinationType {
		QUEUE("Queue"), TOPIC("Topic");

		private final String readableName;

		DestinationType(String readableName) {
			this.readableName = readableName;
		}

		public String getReadableName() {
			return readableName;
		}
	}

	private final String endpoint;
	private final String sessionName;
	private String receive;
	private DestinationType receiveType;
	private String send;
	private DestinationType sendType;

	public JMSEndpoint(String endpoint) {
		this.endpoint = endpoint;
		String rest = endpoint.startsWith(JMS_ENDPOINT_PREFIX) ? endpoint.substring(JMS_ENDPOINT_PREFIX.length()) : endpoint;
		String[] parts = rest.split(SEPARATOR, -1);
		sessionName = parts[0];
		if (parts.length > 1) {
			receiveType = typeOf(parts[1]);
			receive = nameOf(parts[1]);
		}
		if (parts.length > 2) {
			sendType = typeOf(parts[2]);
			send = nameOf(parts[2]);
		}
	}

	/**
	 * A name without either prefix counts as a queue, so "orders" is QUEUE.
	 */
	private static DestinationType typeOf(String destination) {
		if (destination.startsWith(TOPIC_PREFIX)) {
			return DestinationType.TOPIC;
		}
		return destination.isEmpty() || destination.equals("-") ? null : DestinationType.QUEUE;
	}

	/**
	 * Strips the type prefix; a bare name such as "orders" is returned unchanged.
	 */
	private static String nameOf(String destination) {
		if (destination.isEmpty() || destination.equals("-")) {
			return null;
		}
		if (destination.startsWith(TOPIC_PREFIX)) {
			return destination.substring(TOPIC_PREFIX.length());
		}
		return destination.startsWith(QUEUE_PREFIX) ? destination.substring(QUEUE_PREFIX.length()) : destination;
	}

	public String getSessionName() {
		return sessionName;
	}

	public String getReceive() {
		return receive;
	}

	public DestinationType getReceiveType() {
		return receiveType;
	}

	public String getSend() {
		return send;
	}

	public DestinationType getSendType() {
		return sendType;
	}

	@Override
	public String toString() {
		return endpoint;
	}
}
