/*
 * Holds the eight settings of a JMS connection as plain fields and turns them to and from
 * properties-file text. toString writes, in a fixed order, one escaped line through append for
 * each setting that is not null. fromPropertiesString parses such text with java.util.Properties
 * into a fresh instance. Both directions share the key constants. The copy constructor takes a
 * snapshot of another configuration through its getters.
 */
package com.eviware.soapui.ready.jms;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * A JMS connection configuration that holds its own values. Its text form (toString) is the
 * properties-file form that fromPropertiesString reads back; settings without a value are left
 * out.
 */
public class ManualJmsConfiguration implements JmsConnectionConfiguration {

    /**
     * Keys of the text form; fromPropertiesString looks each one up by exact name, so renaming a
     * key means text written earlier no longer fills that setting.
     */
    private static final String CONNECTOR_LABEL = "ConnectorLabel";
    private static final String INITIAL_CONTEXT_FACTORY = "InitialContextFactory";
    private static final String PROVIDER_URL = "ProviderUrl";
    private static final String CONNECTION_FACTORY = "ConnectionFactory";
    private static final String RECEIVE_DESTINATION = "ReceiveDestinationJndiName";
    private static final String SEND_DESTINATION = "SendDestinationJndiName";
    private static final String USER_NAME = "UserName";
    private static final String PASSWORD = "Password";

    /**
     * No field is checked or defaulted: a new instance from the no-argument constructor has all
     * eight null, and its toString is the empty string.
     */
    private String connectorLabel;
    private String initialContextFactoryClass;
    private String providerUrl;
    private String connectionFactoryJndiName;
    private String receiveDestinationJndiName;
    private String sendDestinationJndiName;
    private String userName;
    private String password;

    public ManualJmsConfiguration() {
    }

    /**
     * A copy of the values other answers now.
     */
    public ManualJmsConfiguration(JmsConnectionConfiguration other) {
        // Values are read once, so later changes to other are not seen here; a null other throws
        // NullPointerException at the first getter.
        connectorLabel = other.getConnectorLabel();
        initialContextFactoryClass = other.getInitialContextFactoryClass();
        providerUrl = other.getProviderUrl();
        connectionFactoryJndiName = other.getConnectionFactoryJndiName();
        receiveDestinationJndiName = other.getReceiveDestinationJndiName();
        sendDestinationJndiName = other.getSendDestinationJndiName();
        userName = other.getUserName();
        password = other.getPassword();
    }

    /**
     * Reads the form toString writes; keys that are missing leave their setting null.
     */
    public static ManualJmsConfiguration fromPropertiesString(String propertiesString) {
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(propertiesString));
        } catch (IOException e) {
            // Wrapped so that callers need not handle a checked exception.
            throw new UncheckedIOException(e);
        }
        ManualJmsConfiguration configuration = new ManualJmsConfiguration();
        // A line written as "ConnectorLabel=" yields the empty string, not null, so an empty
        // setting stays empty across a round trip.
        configuration.connectorLabel = properties.getProperty(CONNECTOR_LABEL);
        configuration.initialContextFactoryClass = properties.getProperty(INITIAL_CONTEXT_FACTORY);
        configuration.providerUrl = properties.getProperty(PROVIDER_URL);
        configuration.connectionFactoryJndiName = properties.getProperty(CONNECTION_FACTORY);
        configuration.receiveDestinationJndiName = properties.getProperty(RECEIVE_DESTINATION);
        configuration.sendDestinationJndiName = properties.getProperty(SEND_DESTINATION);
        configuration.userName = properties.getProperty(USER_NAME);
        configuration.password = properties.getProperty(PASSWORD);
        return configuration;
    }

    @Override
    public String toString() {
        // Each line ends in '\n' rather than the platform line separator.
        StringBuilder text = new StringBuilder();
        append(text, CONNECTOR_LABEL, connectorLabel);
        append(text, INITIAL_CONTEXT_FACTORY, initialContextFactoryClass);
        append(text, PROVIDER_URL, providerUrl);
        append(text, CONNECTION_FACTORY, connectionFactoryJndiName);
        append(text, RECEIVE_DESTINATION, receiveDestinationJndiName);
        append(text, SEND_DESTINATION, sendDestinationJndiName);
        append(text, USER_NAME, userName);
        append(text, PASSWORD, password);
        return text.toString();
    }

    /**
     * One escaped "key=value" line as java.util.Properties writes it, without its date comment.
     */
    private static void append(StringBuilder text, String key, String value) {
        // Only null is skipped; an empty string is still written as "Key=".
        if (value == null) {
            return;
        }
        // Storing a one-entry Properties gives the line exactly the escaping that load undoes. For
        // example a UserName of "x=y" becomes UserName=x\=y, and a line break inside a value
        // becomes the two characters \n, so each setting stays on one line.
        Properties single = new Properties();
        single.setProperty(key, value);
        StringWriter writer = new StringWriter();
        try {
            // Even with a null comment, store writes a leading date comment line, which the loop
            // below drops.
            single.store(writer, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // \R matches any line break, so the line separator that store uses is split on every
        // platform.
        for (String line : writer.toString().split("\\R")) {
            // A setting line starts with one of the fixed keys, so it never begins with '#'; only
            // the date comment is dropped here.
            if (!line.isEmpty() && !line.startsWith("#")) {
                text.append(line).append('\n');
            }
        }
    }

    @Override
    public String getConnectorLabel() {
        return connectorLabel;
    }

    @Override
    public void setConnectorLabel(String connectorLabel) {
        this.connectorLabel = connectorLabel;
    }

    @Override
    public String getInitialContextFactoryClass() {
        return initialContextFactoryClass;
    }

    @Override
    public void setInitialContextFactoryClass(String initialContextFactoryClass) {
        this.initialContextFactoryClass = initialContextFactoryClass;
    }

    @Override
    public String getProviderUrl() {
        return providerUrl;
    }

    @Override
    public void setProviderUrl(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    @Override
    public String getConnectionFactoryJndiName() {
        return connectionFactoryJndiName;
    }

    @Override
    public void setConnectionFactoryJndiName(String connectionFactoryJndiName) {
        this.connectionFactoryJndiName = connectionFactoryJndiName;
    }

    @Override
    public String getReceiveDestinationJndiName() {
        return receiveDestinationJndiName;
    }

    @Override
    public void setReceiveDestinationJndiName(String receiveDestinationJndiName) {
        this.receiveDestinationJndiName = receiveDestinationJndiName;
    }

    @Override
    public String getSendDestinationJndiName() {
        return sendDestinationJndiName;
    }

    @Override
    public void setSendDestinationJndiName(String sendDestinationJndiName) {
        this.sendDestinationJndiName = sendDestinationJndiName;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }
}
