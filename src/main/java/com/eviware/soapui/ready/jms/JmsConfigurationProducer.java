package com.eviware.soapui.ready.jms;

import groovy.lang.Closure;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.Destination;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;

import javax.naming.Context;

/**
 * Optional Groovy closures (set from scripts) that replace single steps of opening a JMS
 * connection. A null closure leaves the step to JmsConnectionManager. The closures are called
 * with: context (Hashtable environment), connection factory (Context, String jndiName),
 * connection (ConnectionFactory, String userName, String password), session (Connection),
 * destination (Context, Session, String jndiName), message consumer (Session, Destination).
 */
public interface JmsConfigurationProducer {

    Closure<Context> getContextProducer();

    Closure<ConnectionFactory> getConnectionFactoryProducer();

    Closure<Connection> getConnectionProducer();

    Closure<Session> getSessionProducer();

    Closure<Destination> getDestinationProducer();

    Closure<MessageConsumer> getMessageConsumerProducer();
}
