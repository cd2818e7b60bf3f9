/*
 * Opens JMS sessions for one producer object through JNDI and tracks them so that a single
 * release() closes all of them. Factory keeps one manager per producer. createConnection builds a
 * naming context, looks up the connection factory, and obtains a connection, either its own or a
 * shared one from the current CachedJmsConnectionProvider. It then opens a session with a consumer
 * or producer, and each step is done by a closure whenever the JmsConfigurationProducer supplies
 * one. The connection list and the provider fields are shared across threads and guarded by the
 * manager's lock.
 */
package com.eviware.soapui.ready.jms;

import com.eviware.soapui.model.Releasable;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the JMS connections of one virtual service through JNDI and keeps them, so that release()
 * closes all of them. The naming context is created with the configuration's initial context
 * factory and provider URL (plus the additional JNDI properties), and the connection factory and
 * destinations are looked up in it by their JNDI names. Steps for which the service has a producer
 * closure (JmsConfigurationProducer) are done by the closure instead.
 */
public class JmsConnectionManager implements Releasable {
    private static final Logger log = LoggerFactory.getLogger(JmsConnectionManager.class);

    public static class Factory {
        /**
         * Created lazily by the synchronized getInstance, so every caller shares one cache.
         */
        private static Factory instance;

        /**
         * One manager per service, held only as long as the service itself is.
         */
        private final LoadingCache<JmsConfigurationProducer, JmsConnectionManager> connectionManagers = CacheBuilder.newBuilder()
                .weakKeys()
                .build(new CacheLoader<JmsConfigurationProducer, JmsConnectionManager>() {
                    @Override
                    public JmsConnectionManager load(JmsConfigurationProducer producer) {
                        return new JmsConnectionManager(producer);
                    }
                });

        public static synchronized Factory getInstance() {
            if (instance == null) {
                instance = new Factory();
            }
            return instance;
        }

        /**
         * Because of weakKeys, keys are compared by identity, so two equal but distinct producers
         * get separate managers; the first call for a producer creates its manager through the
         * loader.
         */
        public JmsConnectionManager getJmsConnectionManager(JmsConfigurationProducer producer) {
            return connectionManagers.getUnchecked(producer);
        }
    }

    private final JmsConfigurationProducer producer;
    private final List<JmsConnection> connections = new ArrayList<>();
    /**
     * Null until setJmsConnectionProvider is called; while null, each session opens and owns its
     * connection.
     */
    private CachedJmsConnectionProvider connectionProvider;
    /**
     * Earlier providers whose shared connections may still be in use; they are released together
     * with the current one.
     */
    private final List<CachedJmsConnectionProvider> replacedProviders = new ArrayList<>();

    private JmsConnectionManager(JmsConfigurationProducer producer) {
        this.producer = producer;
    }

    /**
     * From now on connections come from provider (shared per broker and user) instead of being
     * opened one per session. Connections of an earlier provider stay open (their consumers still
     * run) until release().
     */
    public synchronized void setJmsConnectionProvider(CachedJmsConnectionProvider provider) {
        // Setting the same provider again does not queue it twice; setting null returns to
        // unshared connections after keeping the old provider for release.
        if (connectionProvider != null && connectionProvider != provider) {
            replacedProviders.add(connectionProvider);
        }
        this.connectionProvider = provider;
    }

    /**
     * Opens a session for configuration: with consumer true a consumer on its receive destination,
     * otherwise a producer on its send destination (none when that is not set).
     */
    public JmsConnection createConnection(JmsConnectionConfiguration configuration, Properties additionalProperties, boolean consumer)
            throws NamingException, JMSException {
        // Created before the try, so a failure here throws with nothing to clean up.
        Context context = createContext(configuration, additionalProperties);
        Connection connection = null;
        Session session = null;
        CachedJmsConnectionProvider provider;
        // The provider is read once under the lock. The slow lookups and connection work below run
        // outside the lock, so other threads can open sessions meanwhile, and a provider swapped
        // in during the call does not affect this session.
        synchronized (this) {
            provider = connectionProvider;
        }
        boolean shared = provider != null;
        try {
            ConnectionFactory connectionFactory = lookupConnectionFactory(context, configuration.getConnectionFactoryJndiName());
            if (shared) {
                // Shared connections are not closed by this session's release, only by the
                // provider's.
                connection = provider.getConnection(connectionFactory, configuration);
            } else {
                connection = openConnection(producer, connectionFactory, configuration);
            }
            session = createSession(connection);
            MessageConsumer messageConsumer = null;
            MessageProducer messageProducer = null;
            if (consumer) {
                Destination destination = lookupDestination(context, session, configuration.getReceiveDestinationJndiName());
                messageConsumer = createConsumer(session, destination);
            } else if (StringUtils.isNotBlank(configuration.getSendDestinationJndiName())) {
                Destination destination = lookupDestination(context, session, configuration.getSendDestinationJndiName());
                messageProducer = session.createProducer(destination);
            }
            // The shared flag tells JmsConnection.release whether the connection is its own to
            // close.
            JmsConnection jmsConnection = new JmsConnection(context, connection, shared, session, messageProducer, messageConsumer);
            synchronized (this) {
                connections.add(jmsConnection);
            }
            return jmsConnection;
        } catch (NamingException | JMSException | RuntimeException e) {
            // On failure, whatever was built is undone. With a shared connection only the session
            // is closed, leaving the connection to other sessions; an owned connection is closed
            // whole, which in JMS also closes its sessions.
            if (session != null && shared) {
                closeQuietly(session);
            }
            if (connection != null && !shared) {
                closeQuietly(connection);
            }
            // The context is closed in both cases before the original exception is rethrown.
            context.close();
            throw e;
        }
    }

    private Context createContext(JmsConnectionConfiguration configuration, Properties additionalProperties) throws NamingException {
        Hashtable<Object, Object> environment = new Hashtable<>();
        if (additionalProperties != null) {
            environment.putAll(additionalProperties);
        }
        // Configuration values override the same keys from additionalProperties, but only when not
        // blank; with a blank provider URL, a PROVIDER_URL given in the properties is kept.
        if (StringUtils.isNotBlank(configuration.getInitialContextFactoryClass())) {
            environment.put(Context.INITIAL_CONTEXT_FACTORY, configuration.getInitialContextFactoryClass());
        }
        if (StringUtils.isNotBlank(configuration.getProviderUrl())) {
            environment.put(Context.PROVIDER_URL, configuration.getProviderUrl());
        }
        // A context closure receives the assembled environment in place of InitialContext.
        if (producer.getContextProducer() != null) {
            return producer.getContextProducer().call(environment);
        }
        return new InitialContext(environment);
    }

    private ConnectionFactory lookupConnectionFactory(Context context, String jndiName) throws NamingException {
        if (producer.getConnectionFactoryProducer() != null) {
            return producer.getConnectionFactoryProducer().call(context, jndiName);
        }
        return (ConnectionFactory) context.lookup(jndiName);
    }

    /**
     * A started connection with the configuration's credentials (none when the user name is
     * blank).
     */
    static Connection openConnection(JmsConfigurationProducer producer, ConnectionFactory connectionFactory,
                                     JmsConnectionConfiguration configuration) throws JMSException {
        Connection connection;
        // A connection closure gets the user name and password even when they are blank.
        if (producer.getConnectionProducer() != null) {
            connection = producer.getConnectionProducer().call(connectionFactory, configuration.getUserName(), configuration.getPassword());
        } else if (StringUtils.isNotBlank(configuration.getUserName())) {
            connection = connectionFactory.createConnection(configuration.getUserName(), configuration.getPassword());
        } else {
            connection = connectionFactory.createConnection();
        }
        try {
            // A connection that cannot be started is closed before the exception propagates, so
            // neither the caller nor the provider's cache is left holding it.
            connection.start();
        } catch (JMSException | RuntimeException e) {
            closeQuietly(connection);
            throw e;
        }
        return connection;
    }

    private Session createSession(Connection connection) throws JMSException {
        if (producer.getSessionProducer() != null) {
            return producer.getSessionProducer().call(connection);
        }
        // Default sessions are non-transacted with automatic acknowledgement.
        return connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    private Destination lookupDestination(Context context, Session session, String jndiName) throws NamingException {
        if (producer.getDestinationProducer() != null) {
            return producer.getDestinationProducer().call(context, session, jndiName);
        }
        return (Destination) context.lookup(jndiName);
    }

    private MessageConsumer createConsumer(Session session, Destination destination) throws JMSException {
        if (producer.getMessageConsumerProducer() != null) {
            return producer.getMessageConsumerProducer().call(session, destination);
        }
        return session.createConsumer(destination);
    }

    private static void closeQuietly(Connection connection) {
        try {
            connection.close();
        } catch (JMSException e) {
            log.warn("Failed to close JMS connection", e);
        }
    }

    private static void closeQuietly(Session session) {
        try {
            session.close();
        } catch (JMSException e) {
            log.warn("Failed to close JMS session", e);
        }
    }

    /**
     * Closes every connection opened so far and the shared ones. The manager stays usable.
     */
    @Override
    public synchronized void release() {
        // Each JmsConnection closes its own session and, when not shared, its connection; the
        // shared connections are closed next through the providers.
        for (JmsConnection connection : connections) {
            connection.release();
        }
        connections.clear();
        for (CachedJmsConnectionProvider replaced : replacedProviders) {
            replaced.release();
        }
        replacedProviders.clear();
        // The current provider is released but kept, so its cache empties and later sessions open
        // fresh shared connections through it.
        if (connectionProvider != null) {
            connectionProvider.release();
        }
    }
}
