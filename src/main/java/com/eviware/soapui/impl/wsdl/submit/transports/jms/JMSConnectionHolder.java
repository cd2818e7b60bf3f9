package com.eviware.soapui.impl.wsdl.submit.transports.jms;

import hermes.Hermes;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The connection and session opened for a JMS endpoint through its HermesJMS session.
 */
public class JMSConnectionHolder {
	private static final Logger log = LoggerFactory.getLogger(JMSConnectionHolder.class);

	private final JMSEndpoint endpoint;
	private final Hermes hermes;
	private final boolean transacted;
	private final String clientID;
	private Connection connection;
	private Session session;

	/**
	 * @param transacted whether the session is transacted (otherwise it acknowledges automatically)
	 * @param clientID   client identifier set on the connection, or null for none
	 */
	public JMSConnectionHolder(JMSEndpoint endpoint, Hermes hermes, boolean transacted, String clientID) {
		this.endpoint = endpoint;
		this.hermes = hermes;
		this.transacted = transacted;
		this.clientID = clientID;
	}

	/**
	 * Opens and starts the connection and opens its session.
	 */
	public Connection createConnection() throws JMSException, NamingException {
		connection = hermes.getConnectionFactory().createConnection();
		if (clientID != null) {
			connection.setClientID(clientID);
		}
		connection.start();
		session = connection.createSession(transacted, transacted ? Session.SESSION_TRANSACTED : Session.AUTO_ACKNOWLEDGE);
		return connection;
	}

	public Session getSession() throws JMSException {
		if (session == null) {
			throw new JMSException("No connection has been opened for " + endpoint);
		}
		return session;
	}

	/**
	 * The queue of that name, or null for no name.
	 */
	public Queue getQueue(String name) throws JMSException {
		return name == null ? null : getSession().createQueue(name);
	}

	/**
	 * The topic of that name, or null for no name.
	 */
	public Topic getTopic(String name) throws JMSException {
		return name == null ? null : getSession().createTopic(name);
	}

	/**
	 * Closes the session and the connection.
	 */
	public void closeAll() {
		try {
			if (session != null) {
				session.close();
			}
		} catch (JMSException e) {
			log.warn("Failed to close JMS session of " + endpoint, e);
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (JMSException e) {
			log.warn("Failed to close JMS connection of " + endpoint, e);
		}
		session = null;
		connection = null;
	}
}
