package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSConnectionHolder;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.eviware.soapui.model.Releasable;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A session opened for a HermesJMS endpoint by the old connection manager, with its producer and
 * consumer (null for a direction the endpoint does not use).
 */
public class JmsLiveConnection implements Releasable {
    private static final Logger log = LoggerFactory.getLogger(JmsLiveConnection.class);

    private final MessageProducer producer;
    private final MessageConsumer consumer;
    private final JMSConnectionHolder connectionHolder;
    private final JMSEndpoint endpoint;
    private final Session session;

    public JmsLiveConnection(MessageProducer producer, MessageConsumer consumer, JMSConnectionHolder connectionHolder,
                             JMSEndpoint endpoint, Session session) {
        this.producer = producer;
        this.consumer = consumer;
        this.connectionHolder = connectionHolder;
        this.endpoint = endpoint;
        this.session = session;
    }

    /**
     * Closes the producer, the consumer and the session, then the holder's connection.
     */
    @Override
    public void release() {
        try {
            if (producer != null) {
                producer.close();
            }
            if (consumer != null) {
                consumer.close();
            }
            session.close();
        } catch (JMSException e) {
            log.warn("Failed to close JMS session of " + endpoint, e);
        }
        connectionHolder.closeAll();
    }
}
