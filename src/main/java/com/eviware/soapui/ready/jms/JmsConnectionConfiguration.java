package com.eviware.soapui.ready.jms;

import java.util.Objects;

/**
 * How to reach a JMS destination through JNDI: the initial context factory and provider URL of the
 * naming service, the JNDI names of the connection factory and of the receive and send
 * destinations, the credentials for the connection, and the label of the connector whose client
 * libraries hold the provider's classes.
 */
public interface JmsConnectionConfiguration {

    String getConnectorLabel();

    void setConnectorLabel(String connectorLabel);

    String getInitialContextFactoryClass();

    void setInitialContextFactoryClass(String initialContextFactoryClass);

    String getProviderUrl();

    void setProviderUrl(String providerUrl);

    String getConnectionFactoryJndiName();

    void setConnectionFactoryJndiName(String connectionFactoryJndiName);

    String getReceiveDestinationJndiName();

    void setReceiveDestinationJndiName(String receiveDestinationJndiName);

    String getSendDestinationJndiName();

    void setSendDestinationJndiName(String sendDestinationJndiName);

    String getUserName();

    void setUserName(String userName);

    String getPassword();

    void setPassword(String password);

    /**
     * True when other holds the same value for every setting; false for null.
     */
    default boolean isIdenticalTo(JmsConnectionConfiguration other) {
        return other != null
                && Objects.equals(getConnectorLabel(), other.getConnectorLabel())
                && Objects.equals(getInitialContextFactoryClass(), other.getInitialContextFactoryClass())
                && Objects.equals(getProviderUrl(), other.getProviderUrl())
                && Objects.equals(getConnectionFactoryJndiName(), other.getConnectionFactoryJndiName())
                && Objects.equals(getReceiveDestinationJndiName(), other.getReceiveDestinationJndiName())
                && Objects.equals(getSendDestinationJndiName(), other.getSendDestinationJndiName())
                && Objects.equals(getUserName(), other.getUserName())
                && Objects.equals(getPassword(), other.getPassword());
    }
}
