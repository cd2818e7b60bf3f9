/*
 * Represents one configured JMS mock response and builds the outgoing JMS message for it. Its
 * settings live in a bindable object that customPropertiesSupport keeps in sync with the property
 * holder, using the type converters registered in the constructor. createMessage makes an empty
 * message of the configured type and decorate fills it. decorate sets the JMS headers and copies
 * the user-visible properties as string properties. It then fills the body from the text content,
 * with property expansion and data-source values, or from a Groovy script for object, map, stream
 * and bytes messages. Data-source change events and property listener callbacks keep the
 * data-source-derived properties in step. The send-destination configuration is parsed when the
 * response is built and written back by beforeSave.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.config.CustomResponseConfig;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSHeader;
import com.eviware.soapui.impl.wsdl.support.connections.JmsServer;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyListener;
import com.eviware.soapui.ready.jms.JmsConnectionConfiguration;
import com.eviware.soapui.ready.jms.ManualJmsConfiguration;
import com.eviware.soapui.ready.virt.HasIcons;
import com.eviware.soapui.ready.virt.MockResponseProHelper;
import com.eviware.soapui.ready.virt.datasource.VirtDataSource;
import com.eviware.soapui.ready.virt.mock.CustomMockOperation;
import com.eviware.soapui.ready.virt.mock.CustomMockResponse;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.google.common.collect.ImmutableList;
import com.welvitro.ready.custom.CustomPropertiesSupport;
import com.welvitro.ready.custom.TypeConverter;
import com.welvitro.servicev.core.engine.impl.jms.MockResponseGroovyScriptExecutor;
import com.welvitro.servicev.core.model.jms.BindableJmsMockResponse;

import jakarta.jms.BytesMessage;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Session;
import jakarta.jms.StreamMessage;
import jakarta.jms.TextMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmsMockResponse extends CustomMockResponse implements TestPropertyListener, PropertyChangeListener, HasIcons, JmsConfigurationHolder {

    /**
     * Links the fields of bindableMockResponse to propertyHolder, so changing a property updates
     * the bound field and the reverse.
     */
    private final CustomPropertiesSupport<BindableJmsMockResponse> customPropertiesSupport;

    private static final String ICON_NAME = "/jms_response.png";
    private static final String ICON_NAME_OK = "/connection_ok.png";
    private static final String ICON_NAME_NOK = "/connection_nok.png";

    /**
     * Written through setLatestMockResult, which the JmsMockResult constructor calls, and read
     * while messages are built; volatile makes the latest write visible to other threads.
     */
    @Nullable
    private volatile JmsMockResult latestMockResult;

    private static final Logger log = LoggerFactory.getLogger(JmsMockResponse.class);
    /**
     * Created on first use by getHelper, never in the constructor.
     */
    private MockResponseProHelper helper;
    private final BindableJmsMockResponse bindableMockResponse = new BindableJmsMockResponse();
    private final MockResponseGroovyScriptExecutor scriptExecutor;
    /**
     * Parsed from the bindable manual-destination string in the constructor and serialised back in
     * beforeSave; stays null when that string is absent or cannot be parsed.
     */
    private JmsConnectionConfiguration sendDestinationConfiguration;
    private ExtraPropertiesHolder extraProperties;


    /**
     * The converters must be registered before populateAndWatchBindableObject, so the JMS-specific
     * fields are converted when the bindable object is first filled. The manual destination is
     * read only after that population. A parse failure is logged and leaves
     * sendDestinationConfiguration null rather than failing construction.
     */
    public JmsMockResponse(CustomResponseConfig config, CustomMockOperation customMockOperation) {
        super(config, customMockOperation, ICON_NAME);
        customPropertiesSupport = new CustomPropertiesSupport<>(propertyHolder, this.bindableMockResponse, true);
        addCustomTypeConverters();
        customPropertiesSupport.populateAndWatchBindableObject();
        final String sendConfigurationString = bindableMockResponse.getManualDestination();
        if (sendConfigurationString != null) {
            try {
                sendDestinationConfiguration = ManualJmsConfiguration.fromPropertiesString(sendConfigurationString);
            } catch (Exception e) {
                log.warn(String.format("Couldn't read destination configuration from string '%s'", sendConfigurationString), e);
            }
        }
        this.scriptExecutor = new MockResponseGroovyScriptExecutor(this);
        // Extra JNDI properties stored under the "ExtraJndiProperties" key;
        // getAdditionalProperties uses them only when no JMS server is resolved.
        this.extraProperties = new ExtraPropertiesHolder(this, propertyHolder, "ExtraJndiProperties");
    }

    private MockResponseProHelper getHelper() {
        if (helper == null) {
            helper = new MockResponseProHelper(this);
        }
        return helper;
    }

    /**
     * Blank or null strings convert to null for the endpoint and the manual configuration. A
     * manual configuration that fails to parse also converts to null, with a warning. The message
     * type defaults to TEXT.
     */
    private void addCustomTypeConverters() {
        customPropertiesSupport.addTypeConverter(JmsMessageType.class, new TypeConverter<JmsMessageType>() {
            @Override
            public JmsMessageType convert(String value) {
                // valueOf throws IllegalArgumentException for a name that is not a JmsMessageType
                // constant.
                return value == null ? null : JmsMessageType.valueOf(value);
            }

            @Override
            public String asString(JmsMessageType value) {
                return value == null ? null : value.name();
            }

            @Override
            public JmsMessageType defaultValue() {
                return JmsMessageType.TEXT;
            }
        });
        customPropertiesSupport.addTypeConverter(JMSEndpoint.class, new TypeConverter<JMSEndpoint>() {
            @Override
            public JMSEndpoint convert(String value) {
                return StringUtils.isBlank(value) ? null : new JMSEndpoint(value);
            }
        });
        customPropertiesSupport.addTypeConverter(ManualJmsConfiguration.class, new TypeConverter<ManualJmsConfiguration>() {
            @Override
            public ManualJmsConfiguration convert(String value) {
                if (StringUtils.isBlank(value)) {
                    return null;
                }
                try {
                    return ManualJmsConfiguration.fromPropertiesString(value);
                } catch (Exception e) {
                    log.warn("Couldn't read configuration from string value " + value, e);
                    return null;
                }
            }

            @Override
            public String asString(ManualJmsConfiguration value) {
                // A null configuration is stored as "", which convert maps back to null through
                // the isBlank check.
                return value == null ? "" : value.toString();
            }
        });
    }

    /**
     * A resolved JMS server's extra properties take precedence; the locally held
     * ExtraJndiProperties apply only without a server.
     */
    public Properties getAdditionalProperties() {
        JmsServer jmsServer = getJmsServer();
        if (jmsServer != null) {
            return jmsServer.getExtraProperties();
        } else {
            return extraProperties.toProperties();
        }
    }

    public String getOkIcon() {
        return ICON_NAME_OK;
    }

    public String getFailIcon() {
        return ICON_NAME_NOK;
    }

    /**
     * A blank name is ignored, so this method cannot clear the data source. Old properties are
     * removed and the listener is detached before the config name changes. New properties and the
     * listener are then attached after it, so events from the previous data source are no longer
     * received.
     */
    @Override
    public void setDataSourceName(String name) {
        if (StringUtils.isBlank(name)) return;
        getHelper().removeOldDataSourceProperties(propertyHolder, this);
        VirtDataSource oldDataSource = getHelper().getVirtDataSource();
        if (oldDataSource != null) {
            oldDataSource.removePropertyChangeListener(this);
        }
        getConfig().setDataSource(name);
        getHelper().addNewDataSourceProperties(propertyHolder, this);
        getHelper().getVirtDataSource().addPropertyChangeListener(this);
    }

    /**
     * @return the most recent {@link JmsMockResult result} created using this
     * response, or null if none has been created (e.g. because no
     * request has been received)
     */
    @Override
    @Nullable
    public JmsMockResult getMockResult() {
        return latestMockResult;
    }

    /**
     * Called from the JmsMockResult constructor whenever a result with this response is created.
     */
    public void setLatestMockResult(JmsMockResult mockResult) {
        this.latestMockResult = mockResult;
    }

    public MockResponseGroovyScriptExecutor getScriptExecutor() {
        return scriptExecutor;
    }

    /**
     * Holds only the exposed properties, in property-holder order, without the internal bound
     * fields.
     */
    public String[] getPropertyNames() {
        final List<TestProperty> properties = getExposedPropertiesList();
        final String[] names = new String[properties.size()];
        for (int i = 0; i < properties.size(); i++) {
            names[i] = properties.get(i).getName();
        }
        return names;
    }

    public List<TestProperty> getPropertyList() {
        return getExposedPropertiesList();
    }

    /**
     * Properties whose names start with the bindable class's property key are the internal bound
     * fields and are dropped. Only user-defined properties remain, which decorate and getHeaders
     * send as JMS properties. The returned list is an immutable copy, so callers cannot change it.
     */
    private List<TestProperty> getExposedPropertiesList() {
        String headerPropertyPrefix = CustomPropertiesSupport.propertyKey(bindableMockResponse.getClass());
        List<TestProperty> result = new ArrayList<TestProperty>();
        for(TestProperty p : propertyHolder.getPropertyList()){
            if(!p.getName().startsWith(headerPropertyPrefix)){
                result.add(p);
            }
        }
        return ImmutableList.copyOf(result);
    }

    public String getResponseContent() {
        return bindableMockResponse.getMessageAsString();
    }

    @Nullable
    public JMSEndpoint getEndpoint() {
        return bindableMockResponse.getDestination();
    }

    /**
     * Formats the endpoint with the converter registered for JMSEndpoint in
     * addCustomTypeConverters.
     */
    public String getEndpointAsString() {
        return customPropertiesSupport.getConverter(JMSEndpoint.class).asString(getEndpoint());
    }

    public void setResponseContent(String responseContent) {
        bindableMockResponse.setMessageAsString(responseContent);
    }


    /**
     * A null argument clears the destination; unlike the registered converter, a blank string is
     * passed to JMSEndpoint as is.
     */
    public void setEndpoint(String jmsEndpoint) {
        bindableMockResponse.setDestination(jmsEndpoint == null ? null : new JMSEndpoint(jmsEndpoint));
    }

    /**
     * When this response is the operation's default response, the default is renamed too. That
     * check must run before super.setName, while getName still returns the old name.
     */
    @Override
    public void setName(String name) {
        String defaultResponse = getMockOperation().getDefaultResponse();
        String oldName = getName();
        if (StringUtils.isNotBlank(oldName) && oldName.equals(defaultResponse))
            getMockOperation().setDefaultResponse(name);
        super.setName(name);
    }

    @Override
    public String getDataSourceName() {
        return getConfig().getDataSource();
    }

    /**
     * Each call asks the helper for the next data-source row, so every text message built consumes
     * one row.
     */
    public StringToStringMap getAdditionalContextProperties(MockRunContext context) {
        return getHelper().nextRowInDataSource(context);
    }

    public void setType(JmsMessageType type) {
        bindableMockResponse.setType(type);

    }

    /**
     * Throws IllegalArgumentException when type is not the name of a JmsMessageType constant.
     */
    public void setType(String type) {
        bindableMockResponse.setType(JmsMessageType.valueOf(type));
    }

    @Override
    public void release() {
        super.release();
        // Stops the property binding after the base class has released its resources.
        customPropertiesSupport.release();
    }

    /**
     * Sets the correlation ID, the delivery mode converted through JMSHeader, the reply-to and a
     * JMS type equal to the configured type's name. Exposed properties are added as expanded
     * string properties, then the body is filled according to the message's runtime type. A
     * JMSException at any step is logged, and the message is returned with whatever was set before
     * the failure.
     */
    private Message decorate(Message message, @Nullable Destination replyTo, WsdlMockRunContext context) {
        try {
            message.setJMSCorrelationID(getCorrelationId());
            message.setJMSDeliveryMode(JMSHeader.convertDeliveryMode(this.getDeliveryMode()));
            message.setJMSReplyTo(replyTo);
            message.setJMSType(this.getType().name());
            for (TestProperty property : getExposedPropertiesList()) {
                // Skips any property whose name appears among the values of the helper's
                // data-source property map.
                if (!getHelper().getDataSourceProperties().containsValue(property.getName()))
                    message.setStringProperty(property.getName(), PropertyExpander.expandProperties(context, property.getValue()));
            }
            if (message instanceof TextMessage) {
                decorateJmsTextMessage((TextMessage) message, context);
                return message;
            } else if (message instanceof ObjectMessage) {
                decorateObjectMessage((ObjectMessage) message, context);
                return message;
            } else if (message instanceof MapMessage) {
                decorateMapMessage((MapMessage) message, context);
                return message;
            } else if (message instanceof StreamMessage) {
                decorateStreamMessage((StreamMessage) message, context);
                return message;
            } else if (message instanceof BytesMessage) {
                decorateBytesMessage((BytesMessage) message, context);
                return message;
            }
            return message;

        } catch (JMSException e) {
            log.error("Unable to decorate JMS Message for MockResponse " + getName(), e);
        }

        return message;
    }

    private void decorateJmsTextMessage(TextMessage textMessage, WsdlMockRunContext context) throws JMSException {
        textMessage.setText(getPopulatedResponseContent(context));
    }

    /**
     * The context gets this response first, and the current data-source row is merged into it
     * before expansion, so ${...} references in the content can resolve to column values. For
     * example, a row with city=Oslo turns ${city} into Oslo when expansion is enabled.
     */
    private String getPopulatedResponseContent(WsdlMockRunContext context) {
        context.setMockResponse(this);
        StringToStringMap additionalContextProperties = getAdditionalContextProperties(context);
        if (additionalContextProperties != null && !additionalContextProperties.isEmpty())
            context.putAll(additionalContextProperties);

        String responseContent = getResponseContent();
        // When the mock service disables response property expansion, the stored content is sent
        // unexpanded, although the data-source row is still merged into the context.
        if (getMockOperation().getMockService().isResponsePropertyExpansion()) {
            responseContent = PropertyExpander.expandProperties(context, responseContent);
        }
        return responseContent;
    }

    /**
     * The script result must be Serializable; otherwise the thrown JMSException is caught and
     * logged in decorate, and the message is returned without an object body.
     */
    private void decorateObjectMessage(ObjectMessage message, WsdlMockRunContext context) throws JMSException {
        Object result = scriptExecutor.createObjectFromScript(getLatestMockRequest(), context);
        if (Serializable.class.isInstance(result)) {
            message.setObject(Serializable.class.cast(result));
        } else {
            throw new JMSException("The Object returned by the script cannot be cast to Serializable. The JMS Specification requires message Objects to be instances of java.io.Serializable.");
        }
    }

    /**
     * Map, stream and bytes messages are all written by the same script executor call, which
     * receives the typed message to fill.
     */
    private void decorateMapMessage(MapMessage message, WsdlMockRunContext context) throws JMSException {
        scriptExecutor.writeMessageUsingScript(getLatestMockRequest(), message, context);
    }

    private void decorateStreamMessage(StreamMessage message, WsdlMockRunContext context) throws JMSException {
        scriptExecutor.writeMessageUsingScript(getLatestMockRequest(), message, context);
    }

    private void decorateBytesMessage(BytesMessage message, WsdlMockRunContext context) throws JMSException {
        scriptExecutor.writeMessageUsingScript(getLatestMockRequest(), message, context);
    }

    public JmsMessageType getType() {
        return bindableMockResponse.getType();
    }

    public String getCorrelationId() {
        return bindableMockResponse.getCorrelationId();
    }

    public JMSEndpoint getReplyTo() {
        return bindableMockResponse.getReplyTo();
    }

    public String getDeliveryMode() {
        return bindableMockResponse.getDeliveryMode();
    }

    public BindableJmsMockResponse asBindable() {
        return bindableMockResponse;
    }

    private JmsMockRequest getLatestMockRequest() {
        // Null until a result that carries this response has been recorded through
        // setLatestMockResult.
        return latestMockResult == null ? null : latestMockResult.getMockRequest();
    }

    /**
     * Each exposed property with a non-null value becomes a one-element header list; properties
     * with a null value are left out.
     */
    public StringToStringsMap getHeaders() {
        StringToStringsMap headers = new StringToStringsMap();
        List<TestProperty> propertyList = getExposedPropertiesList();
        for (TestProperty property : propertyList) {
            String value = property.getValue();
            if (value != null) {
                headers.put(property.getName(), Collections.singletonList(value));
            }
        }
        return headers;
    }

    public Message createMessage(Session session, @Nullable Destination replyTo, WsdlMockRunContext context) throws JMSException {
        // The configured message type creates the empty message from the session, and decorate
        // then fills headers, properties and body.
        return decorate(getType().createEmptyMessage(session), replyTo, context);
    }


    /**
     * Mirrors an added property with a value that expands from the context under the same name,
     * for example "city" gets "${city}".
     */
    public void propertyAdded(String property) {
        TestProperty addedProperty = propertyHolder.addProperty(property);
        addedProperty.setValue(String.format("${%s}", property));
    }

    public void propertyRemoved(String property) {
        propertyHolder.removeProperty(property);
    }

    /**
     * After the rename the value is reset to reference the new name, for example "${newName}".
     */
    public void propertyRenamed(String oldName, String newName) {
        propertyHolder.renameProperty(oldName, newName);
        TestProperty renamedProperty = propertyHolder.getProperty(newName);
        renamedProperty.setValue(String.format("${%s}", newName));
    }

    /**
     * Value changes and moves need no action here.
     */
    public void propertyValueChanged(String property, String oldValue, String newValue) {
    }

    public void propertyMoved(String property, int oldIndex, int newIndex) {
    }


    /**
     * When the data source this response uses is removed, its properties are dropped, the listener
     * is detached and the config name is cleared. When that data source is renamed, the binding is
     * redone through setDataSourceName with the new name. Events for other data sources are
     * ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (dataSourceRemoved(evt)) {
            String oldName = ((VirtDataSource) evt.getOldValue()).getName();
            if (oldName.equals(getDataSourceName())) {
                getHelper().removeOldDataSourceProperties(propertyHolder, this);
                ((VirtDataSource) evt.getOldValue()).removePropertyChangeListener(this);
                getConfig().setDataSource(null);
            }
        } else if (dataSourceRenamed(evt)) {
            Object oldValue = evt.getOldValue();
            if (getDataSourceName() != null && getDataSourceName().equals(oldValue))
                setDataSourceName((String) evt.getNewValue());
        }
    }

    @Override
    public String getJmsServerName() {
        // Reads the JMS server name kept as the ordinary "JmsServer" property; null when that
        // property does not exist.
        TestProperty jmsServerProperty = getProperty("JmsServer");
        return jmsServerProperty == null ? null : jmsServerProperty.getValue();
    }

    @Override
    public void setJmsServerName(String jmsServerName) {
        setPropertyValue("JmsServer", jmsServerName);
    }

    /**
     * Records the server name first so getJmsServer resolves the new server. Provider URL, context
     * factory and connection factory are copied into the send configuration only when one exists.
     * Credentials are copied only when the server has a non-blank user name, so existing
     * credentials stay otherwise. If no server is resolved, only the name changes.
     */
    @Override
    public void updateJmsServerConfiguration(String jmsServerName) {
        setJmsServerName(jmsServerName);
        JmsServer jmsServer = getJmsServer();
        if (jmsServer != null) {
            if (sendDestinationConfiguration != null) {
                sendDestinationConfiguration.setProviderUrl(jmsServer.getProviderUrl());
                sendDestinationConfiguration.setInitialContextFactoryClass(jmsServer.getInitialContextFactory());
                sendDestinationConfiguration.setConnectionFactoryJndiName(jmsServer.getConnectionFactory());
            }
            // Set whenever a server is resolved, even without a send configuration.
            setPropertyValue("ExtraJndiProperties", jmsServer.getConnectorLabel());
            if (sendDestinationConfiguration != null && StringUtils.isNotBlank(jmsServer.getUsername())) {
                sendDestinationConfiguration.setUserName(jmsServer.getUsername());
                sendDestinationConfiguration.setPassword(jmsServer.getPassword());
            }
        }
    }

    @Override
    public JmsConnectionConfiguration getManualJmsConfiguration() {
        // Builds a new wrapper on each call from the current server and send configuration.
        return new JmsServerBackedJmsConfiguration(getJmsServer(), getSendDestinationConfiguration());
    }

    public JmsConnectionConfiguration getSendDestinationConfiguration() {
        return sendDestinationConfiguration;
    }

    public void setSendDestinationConfiguration(JmsConnectionConfiguration sendDestinationConfiguration) {
        this.sendDestinationConfiguration = sendDestinationConfiguration;
    }

    /**
     * Serialises the send configuration into the bindable manual destination so the constructor
     * can parse it again. With a null configuration the previously stored string is kept.
     */
    public void beforeSave() {
        if (this.sendDestinationConfiguration != null) {
            this.bindableMockResponse.setManualDestination(this.sendDestinationConfiguration.toString());
        }
    }

    /**
     * A rename is recognised only by the exact event name "VirtDataSource@name", with the old and
     * new names as the event values.
     */
    private boolean dataSourceRenamed(PropertyChangeEvent evt) {
        return evt.getPropertyName().equals("VirtDataSource@name");
    }

    /**
     * A removal is a "virtDataSource" event whose old value, the removed VirtDataSource, is
     * non-null.
     */
    private boolean dataSourceRemoved(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("virtDataSource")
                && evt.getOldValue() != null) return true;
        else
            return false;
    }
}
