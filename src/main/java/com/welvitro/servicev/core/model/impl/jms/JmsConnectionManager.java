/*
 * Keeps one connection manager per JMS mock service, created on first request through a Guava
 * loading cache held by the Factory singleton. createConnection resolves a Hermes session for an
 * endpoint from the mock's project, opens a connection, looks up topic or queue destinations for
 * receiving and sending, and wraps producer, consumer, holder and session in a JmsLiveConnection
 * recorded in the manager's list. release closes every recorded connection and empties the list,
 * while getConnections hands out a read-only snapshot.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSConnectionHolder;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.util.HermesUtils;
import com.eviware.soapui.model.Releasable;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.welvitro.servicev.core.model.impl.JmsMockService;

import hermes.Hermes;

import java.util.List;
import java.util.Objects;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmsConnectionManager implements Releasable {
    private JmsMockService mockService;

    public static class Factory {
        /**
         * Keyed by mock service; the loader builds a fresh manager the first time a mock is
         * requested, and with no expiry or size limit configured that manager is reused for every
         * later request with the same key.
         */
        LoadingCache<JmsMockService, JmsConnectionManager> connectionManagers = CacheBuilder
                .newBuilder()
                .concurrencyLevel(2)
                .build(
                        new CacheLoader<JmsMockService, JmsConnectionManager>() {
                            @Override
                            public JmsConnectionManager load(JmsMockService mock) throws Exception {
                                return new JmsConnectionManager(mock);
                            }
                        });

        private static Factory instance;

        /**
         * Synchronized so concurrent first calls still end up sharing a single Factory and
         * therefore a single cache.
         */
        public synchronized static Factory getInstance() {
            if (instance == null) {
                instance = new Factory();
            }

            return instance;
        }

        //Each mock should have access to a connection manager
        public JmsConnectionManager getJmsConnectionManager(JmsMockService mock) {
            // getUnchecked reports loader exceptions as unchecked ones, so callers need no checked
            // exception handling here.
            return connectionManagers.getUnchecked(mock);
        }

    }

    private final Logger log = LoggerFactory.getLogger(JmsVirtEngine.class);

    /**
     * Holds each connection that was fully created and not yet released; entries are added only by
     * createConnection and removed only by release.
     */
    private final List<JmsLiveConnection> connections;

    private JmsConnectionManager(JmsMockService mock) {
        mockService = mock;
        connections = Lists.newArrayList();
    }

    /**
     * Returns null instead of throwing when the endpoint is null, when no Hermes session can be
     * resolved, or when a naming or JMS error occurs.
     */
    public JmsLiveConnection createConnection(JMSEndpoint endpoint) {
        if (endpoint == null) {
            return null;
        }
        JMSConnectionHolder connectionHolder = null;
        try {
            connectionHolder = getJmsConnectionHolderFor(endpoint);
            if (connectionHolder == null) {
                return null;
            }
            // Opens the connection first; the destination lookups and the session below all come
            // from this same holder.
            connectionHolder.createConnection();

            String incomingDestination = endpoint.getReceive();
            Destination receive =
                    (endpoint.getReceiveType() == JMSEndpoint.DestinationType.TOPIC)
                            ? connectionHolder.getTopic(incomingDestination)
                            : connectionHolder.getQueue(incomingDestination);

            String outgoingDestination = endpoint.getSend();
            Destination send =
                    (endpoint.getSendType() == JMSEndpoint.DestinationType.TOPIC)
                            ? connectionHolder.getTopic(outgoingDestination)
                            : connectionHolder.getQueue(outgoingDestination);


            Session session = connectionHolder.getSession();
            // A destination named "-" disables that direction: with send "-" and receive "orders",
            // the result has a consumer but a null producer.
            MessageProducer producer = (Objects.equals(outgoingDestination, "-") ? null : session.createProducer(send));
            MessageConsumer consumer = (Objects.equals(incomingDestination, "-") ? null : session.createConsumer(receive));

            JmsLiveConnection liveConnection = new JmsLiveConnection(
                    producer,
                    consumer,
                    connectionHolder,
                    endpoint,
                    session);
            // Recorded only after every step succeeded, so release never sees a half-built
            // connection.
            connections.add(liveConnection);
            return liveConnection;
        } catch (NamingException | JMSException e) {
            log.error("Unable to create connection", e);
            // The holder is non-null only if the Hermes lookup succeeded, so closing it here frees
            // whatever was opened before the failure.
            if (connectionHolder != null) {
                connectionHolder.closeAll();
            }
            return null;
        }
    }

    private JMSConnectionHolder getJmsConnectionHolderFor(JMSEndpoint endpoint) {
        Hermes hermes;
        try {
            // The Hermes session is found by the endpoint's session name within the mock's
            // project; a NamingException is logged and yields null, which createConnection treats
            // as failure.
            hermes = HermesUtils.getHermes(mockService.getProject(), endpoint.getSessionName());
            return new JMSConnectionHolder(endpoint, hermes, false, null);
        } catch (NamingException e) {
            log.error("Unable to create Connection", e);
            return null;
        }
    }

    @Override
    public void release() {
        // Each connection is released before the list is cleared, so a second release call finds
        // nothing to release again.
        for (JmsLiveConnection connection : connections) {
            connection.release();
        }
        connections.clear();

    }

    public List<JmsLiveConnection> getConnections() {
        // A copy, so callers cannot change the list and do not see connections added or cleared
        // afterwards.
        return ImmutableList.copyOf(connections);
    }

}
