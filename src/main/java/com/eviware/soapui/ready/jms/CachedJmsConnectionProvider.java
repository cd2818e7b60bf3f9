package com.eviware.soapui.ready.jms;

import com.eviware.soapui.model.Releasable;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out one started JMS connection per broker and user, so that the several consumers of a
 * route (one per thread of the virt's pool) each open their own session on a shared connection.
 * The connections are closed when the provider is released.
 */
public class CachedJmsConnectionProvider implements Releasable {
    private static final Logger log = LoggerFactory.getLogger(CachedJmsConnectionProvider.class);

    private final JmsConfigurationProducer producer;
    private final Map<String, Connection> connections = new HashMap<>();

    public CachedJmsConnectionProvider(JmsConfigurationProducer producer) {
        this.producer = producer;
    }

    /**
     * The connection opened earlier for the same provider URL, connection factory and user, or a
     * new started one.
     */
    synchronized Connection getConnection(ConnectionFactory connectionFactory, JmsConnectionConfiguration configuration) throws JMSException {
        String key = configuration.getProviderUrl() + "|" + configuration.getConnectionFactoryJndiName() + "|" + configuration.getUserName();
        Connection connection = connections.get(key);
        if (connection == null) {
            connection = JmsConnectionManager.openConnection(producer, connectionFactory, configuration);
            connections.put(key, connection);
        }
        return connection;
    }

    @Override
    public synchronized void release() {
        for (Connection connection : connections.values()) {
            try {
                connection.close();
            } catch (JMSException e) {
                log.warn("Failed to close JMS connection", e);
            }
        }
        connections.clear();
    }
}
