/*
 * Presents a JMS connection configuration that prefers a shared JMS server's settings when one is
 * set and otherwise reads from a fallback configuration. When a server is present it supplies the
 * connector label, context factory, provider URL, connection factory, user name and password. The
 * two destination names always come from the fallback. Every setter writes only to the fallback,
 * so while a server is present a value that was set is not returned by the matching getter.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.impl.wsdl.support.connections.JmsServer;
import com.eviware.soapui.ready.jms.JmsConnectionConfiguration;
import com.eviware.soapui.ready.jms.ManualJmsConfiguration;

import javax.annotation.Nullable;

public class JmsServerBackedJmsConfiguration implements JmsConnectionConfiguration {

    private final JmsServer jmsServer;
    private final JmsConnectionConfiguration fallbackConfiguration;

    /**
     * Copy constructor: shares the other instance's server reference and wraps the other instance
     * in a new ManualJmsConfiguration, which becomes this instance's fallback.
     */
    public JmsServerBackedJmsConfiguration(JmsServerBackedJmsConfiguration otherConfiguration) {
        this.jmsServer = otherConfiguration.getJmsServer();
        this.fallbackConfiguration = new ManualJmsConfiguration(otherConfiguration);
    }

    /**
     * jmsServer may be null, in which case every getter delegates to fallbackConfiguration.
     */
    public JmsServerBackedJmsConfiguration(@Nullable JmsServer jmsServer, JmsConnectionConfiguration fallbackConfiguration) {
        this.jmsServer = jmsServer;
        this.fallbackConfiguration = fallbackConfiguration;
    }

    public JmsServer getJmsServer() {
        return jmsServer;
    }

    @Override
    public String toString() {
        // Always taken from the fallback, even when the server supplies the values that the
        // getters return.
        return fallbackConfiguration.toString();
    }

    @Override
    public String getConnectorLabel() {
        if (jmsServer != null) {
            return jmsServer.getConnectorLabel();
        }
        return fallbackConfiguration.getConnectorLabel();
    }

    @Override
    public void setConnectorLabel(String connectorLabel) {
        // Writes to the fallback only; while jmsServer is non-null, getConnectorLabel keeps
        // returning the server's label. The other setters below behave the same way.
        fallbackConfiguration.setConnectorLabel(connectorLabel);
    }

    @Override
    public String getInitialContextFactoryClass() {
        if (jmsServer != null) {
            return jmsServer.getInitialContextFactory();
        }
        return fallbackConfiguration.getInitialContextFactoryClass();
    }

    @Override
    public void setInitialContextFactoryClass(String initialContextFactoryClass) {
        fallbackConfiguration.setInitialContextFactoryClass(initialContextFactoryClass);
    }

    @Override
    public String getProviderUrl() {
        if (jmsServer != null) {
            return jmsServer.getProviderUrl();
        }
        return fallbackConfiguration.getProviderUrl();
    }

    @Override
    public void setProviderUrl(String providerUrl) {
        fallbackConfiguration.setProviderUrl(providerUrl);
    }

    @Override
    public String getConnectionFactoryJndiName() {
        if (jmsServer != null) {
            return jmsServer.getConnectionFactory();
        }
        return fallbackConfiguration.getConnectionFactoryJndiName();
    }

    @Override
    public void setConnectionFactoryJndiName(String connectionFactoryJndiName) {
        fallbackConfiguration.setConnectionFactoryJndiName(connectionFactoryJndiName);
    }

    @Override
    public String getReceiveDestinationJndiName() {
        // Destination names have no server counterpart, so they are read from the fallback whether
        // or not jmsServer is set.
        return fallbackConfiguration.getReceiveDestinationJndiName();
    }

    @Override
    public void setReceiveDestinationJndiName(String receiveDestinationJndiName) {
        fallbackConfiguration.setReceiveDestinationJndiName(receiveDestinationJndiName);
    }

    @Override
    public String getSendDestinationJndiName() {
        return fallbackConfiguration.getSendDestinationJndiName();
    }

    @Override
    public void setSendDestinationJndiName(String sendDestinationJndiName) {
        fallbackConfiguration.setSendDestinationJndiName(sendDestinationJndiName);
    }

    @Override
    public String getUserName() {
        if (jmsServer != null) {
            return jmsServer.getUsername();
        }
        return fallbackConfiguration.getUserName();
    }

    @Override
    public void setUserName(String userName) {
        fallbackConfiguration.setUserName(userName);
    }

    @Override
    public String getPassword() {
        if (jmsServer != null) {
            return jmsServer.getPassword();
        }
        return fallbackConfiguration.getPassword();
    }

    @Override
    public void setPassword(String password) {
        fallbackConfiguration.setPassword(password);
    }
}
