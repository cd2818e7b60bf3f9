package com.eviware.soapui.ready.jms;

import com.eviware.soapui.model.Releasable;

import jakarta.jms.Connection;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;

import javax.naming.Context;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One open JMS session of a route or response, with its consumer (receiving side) or producer
 * (sending side) and the JNDI context it was looked up in. Releasing it closes all of them; the
 * connection itself is closed only when it is not shared with other sessions.
 */
public class JmsConnection implements Releasable {
    private static final Logger log = LoggerFactory.getLogger(JmsConnection.class);

    private final Context context;
    private final Connection connection;
    private final boolean sharedConnection;
    private final Session session;
    private final MessageProducer producer;
    private final MessageConsumer consumer;
    private volatile boolean released;

    JmsConnection(Context context, Connection connection, boolean sharedConnection, Session session,
                  MessageProducer producer, MessageConsumer consumer) {
        this.context = context;
        this.connection = connection;
        this.sharedConnection = sharedConnection;
        this.session = session;
        this.producer = producer;
        this.consumer = consumer;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Null for a receiving connection, or when no send destination is configured.
     */
    public MessageProducer getProducer() {
        return producer;
    }

    /**
     * Null for a sending connection.
     */
    public MessageConsumer getConsumer() {
        return consumer;
    }

    /**
     * The destination bound under jndiName in this connection's naming context.
     */
    public Destination getDestination(String jndiName) throws NamingException {
        return (Destination) context.lookup(jndiName);
    }

    public boolean isReleased() {
        return released;
    }

    @Override
    public synchronized void release() {
        if (released) {
            return;
        }
        released = true;
        try {
            if (consumer != null) {
                consumer.close();
            }
            if (producer != null) {
                producer.close();
            }
        } catch (JMSException e) {
            log.warn("Failed to close JMS connection", e);
        }
        try {
            session.close();
            if (!sharedConnection) {
                connection.close();
            }
        } catch (JMSException e) {
            log.warn("Failed to close JMS connection", e);
        }
        try {
            context.close();
        } catch (NamingException e) {
            log.warn("Failed to close JNDI context", e);
        }
    }
}
