/*
 * Models one JMS virtual-service operation whose settings are stored as named operation properties
 * in its CustomOperationConfig, with child responses built from the config's custom response
 * entries. fromConfig picks one of two construction paths: a config carrying an
 * InitialContextFactory property is treated as manually configured (JNDI connection settings held
 * in properties, optionally tied to a named JMS server), and any other config has its destination
 * string parsed into a JMSEndpoint. The inner XmlBeansBackedJmsConfiguration is a view that reads
 * and writes those same properties, so copying a connection configuration into it updates the
 * operation itself. The last received JmsMockResult is set from outside and feeds the assertable
 * content and metadata, while every routing-related method throws UnsupportedOperationException.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.config.CustomOperationConfig;
import com.eviware.soapui.config.CustomResponseConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.events.mock.MockResponseAddedMessage;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.util.JMSUtils;
import com.eviware.soapui.impl.wsdl.support.connections.JmsServer;
import com.eviware.soapui.impl.wsdl.teststeps.common.MetadataUtils;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.CloneableMockOperation;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.ready.jms.JmsConnectionConfiguration;
import com.eviware.soapui.ready.jms.ManualJmsConfiguration;
import com.eviware.soapui.ready.virt.HasIcons;
import com.eviware.soapui.ready.virt.jms.BaseJmsMockOperation;
import com.eviware.soapui.support.ModelItemNamer;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.servicev.core.model.impl.JmsMockService;
import com.welvitro.servicev.core.model.jms.BindableJmsMockResponse;

import jakarta.jms.BytesMessage;
import jakarta.jms.Message;
import jakarta.jms.TextMessage;

import java.util.List;
import java.util.Properties;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements JmsConfigurationHolder through operation properties keyed by the constants below. The
 * same keys are shared by the public accessors, updateJmsServerConfiguration and the inner
 * configuration view, so changing a key changes which stored values all of them read.
 */
public class JmsMockOperation extends BaseJmsMockOperation<JmsMockRequest, JmsMockResponse> implements HasIcons, CloneableMockOperation<JmsMockRequest, JmsMockResponse>, JmsConfigurationHolder {

	/**
	 * Keys of operation properties. DESTINATION_PROPERTY holds the raw endpoint string that
	 * setEndpoint parses, and a non-null INITIAL_CONTEXT_FACTORY_PROPERTY value is what makes
	 * isManual treat a config as manually configured.
	 */
	private static final String DESTINATION_PROPERTY = "JmsDestination";
	private static final String CONNECTOR_LABEL_PROPERTY = "ConnectorLabel";
	private static final String INITIAL_CONTEXT_FACTORY_PROPERTY = "InitialContextFactory";
	private static final String PROVIDER_URL_PROPERTY = "ProviderUrl";
	private static final String USER_NAME_PROPERTY = "UserName";
	private static final String PASSWORD_PROPERTY = "Password";
	private static final String CONNECTION_FACTORY_PROPERTY = "ConnectionFactory";
	private static final String RECEIVE_DESTINATION_JNDI_NAME_PROPERTY = "ReceiveDestinationJndiName";
	private static final String SEND_DESTINATION_JNDI_NAME_PROPERTY = "SendDestinationJndiName";
    /**
     * Key for the optional bytes-message encoding; setByteDataEncoding removes it rather than
     * storing an empty value.
     */
    public static final String BYTE_DATA_ENCODING_PROPERTY = "ByteDataEncoding";

    private static final String ICON_NAME = "/jms_route.png";
    private static final String ICON_NAME_OK = "/connection_ok.png";
    private static final String ICON_NAME_NOK = "/connection_nok.png";

    /**
     * Parsed form of the DESTINATION_PROPERTY value, kept in step by setEndpoint. Only the
     * endpoint constructor assigns it, so an operation built through the manual constructor holds
     * null here until setEndpoint is called.
     */
    private JMSEndpoint jmsEndpoint;

    /**
     * Null until setLastMockResult is called; while it is null both getAssertable methods return
     * null.
     */
    private @Nullable JmsMockResult lastMockResult = null;
	/**
	 * Replaced by a new holder whenever initAdditionalProperties runs, which both constructors and
	 * updateFrom do.
	 */
	private ExtraPropertiesHolder additionalProperties;

	/**
	 * A config with an InitialContextFactory value goes to the manual constructor with a null
	 * manualConfig, so nothing is copied or renamed and the stored properties are used as they
	 * are. Any other config goes through the endpoint constructor, which reads its destination
	 * from JmsDestination.
	 */
	public static JmsMockOperation fromConfig(final CustomOperationConfig config, JmsMockService mockService) {
		if (isManual(config)) {
			return new JmsMockOperation(config, (JmsConnectionConfiguration) null, mockService);
		} else {
			return new JmsMockOperation(config, mockService);
		}
	}
    /**
     * Only presence counts here: a property stored with an empty value still returns true, whereas
     * getManualJmsConfiguration treats a blank value as no manual configuration.
     */
    private static boolean isManual(CustomOperationConfig config) {
        final String initialContextFactoryClass = getPropertyValue(config, INITIAL_CONTEXT_FACTORY_PROPERTY);
        if (initialContextFactoryClass != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear scan of the config's operation properties that returns the value of the first exact
     * name match, or null when the name is absent.
     */
    private static String getPropertyValue(final CustomOperationConfig config, final String property) {
		for (final PropertyConfig propConf : config.getOperationProperties().getPropertyList()) {
			if (propConf.getName().equals(property)) {
				return propConf.getValue();
			}
		}

        return null;
    }


	/**
	 * Passing a null URL makes the delegate take the destination from the stored JmsDestination
	 * property.
	 */
	public JmsMockOperation(CustomOperationConfig config, GenericMockService parent) {
        this(config, (String) null, parent);
    }

    public JmsMockOperation(CustomOperationConfig config, String endpointUrl, GenericMockService parent) {
        super(config, parent, ICON_NAME);
        if (endpointUrl == null) {
            setEndpoint(getOperationPropertyValue(DESTINATION_PROPERTY));
        } else {
            setEndpoint(endpointUrl);
        }
        // Responses are rebuilt from the config entries in stored order, so index 0 below is the
        // first stored response.
        for (final CustomResponseConfig responseConfig : config.getCustomResponseList()) {
            addMockResponse(buildCustomResponse(responseConfig));
        }
        // Example: the config names default 'R2' but only 'R1' exists, so defaultResponseMissing
        // is true and the count is 1, and 'R1' becomes the default. With no responses the default
        // is left untouched.
        if (defaultResponseMissing(config) && getMockResponseCount() > 0) {
            setDefaultResponse(getMockResponseAt(0).getName());
        }
        initAssertions();
        initAdditionalProperties();
    }

    /**
     * With a non-null manualConfig, its values are written into this operation's properties and
     * the operation gets a name derived from 'JMS Request' that is unique among the parent's
     * operations. With null (the fromConfig path), the stored properties stay as they are. This
     * constructor does not set the endpoint.
     */
    public JmsMockOperation(final CustomOperationConfig config, final JmsConnectionConfiguration manualConfig, final GenericMockService parent) {
        super(config, parent, ICON_NAME);
        if (manualConfig != null) {
            copyValuesFrom(manualConfig);
            setName(ModelItemNamer.createName("JMS Request", parent.getMockOperationList()));
        }
        for (final CustomResponseConfig responseConfig : config.getCustomResponseList()) {
            addMockResponse(buildCustomResponse(responseConfig));
        }
        if (defaultResponseMissing(config) && getMockResponseCount() > 0) {
            setDefaultResponse(getMockResponseAt(0).getName());
        }
        initAssertions();
        // The constructors and updateFrom create the extra JNDI property holder.
        initAdditionalProperties();
    }

	/**
	 * Creates a new holder over the ExtraJndiProperties entry of virtPropertyHolder and discards
	 * the previous one.
	 */
	private void initAdditionalProperties() {
		this.additionalProperties = new ExtraPropertiesHolder(this, virtPropertyHolder, "ExtraJndiProperties");
	}

	/**
	 * Runs after super.updateFrom, so the holder is created only once the new config has been
	 * applied.
	 */
	@Override
	protected void updateFrom(final CustomOperationConfig newConfig) {
		super.updateFrom(newConfig);
		initAdditionalProperties();
	}

	/**
	 * The new XmlBeansBackedJmsConfiguration holds no state, so each setter below writes straight
	 * into this operation's properties. A JmsServerBackedJmsConfiguration also records its
	 * server's name when it has one. All eight connection fields, user name and password included,
	 * are copied whatever their values.
	 */
	protected void copyValuesFrom(JmsConnectionConfiguration manualConfig) {
        final JmsConnectionConfiguration xmlBeansBackedJmsConfiguration = new XmlBeansBackedJmsConfiguration();
        if (manualConfig instanceof JmsServerBackedJmsConfiguration) {
            final JmsServer jmsServer = ((JmsServerBackedJmsConfiguration) manualConfig).getJmsServer();
            if (jmsServer != null) {
                setJmsServerName(jmsServer.getName());
            }
        }
        xmlBeansBackedJmsConfiguration.setConnectorLabel(manualConfig.getConnectorLabel());
        xmlBeansBackedJmsConfiguration.setInitialContextFactoryClass(manualConfig.getInitialContextFactoryClass());
        xmlBeansBackedJmsConfiguration.setProviderUrl(manualConfig.getProviderUrl());
        xmlBeansBackedJmsConfiguration.setConnectionFactoryJndiName(manualConfig.getConnectionFactoryJndiName());
        xmlBeansBackedJmsConfiguration.setReceiveDestinationJndiName(manualConfig.getReceiveDestinationJndiName());
        xmlBeansBackedJmsConfiguration.setSendDestinationJndiName(manualConfig.getSendDestinationJndiName());
        xmlBeansBackedJmsConfiguration.setUserName(manualConfig.getUserName());
        xmlBeansBackedJmsConfiguration.setPassword(manualConfig.getPassword());
    }

	/**
	 * True unless the config names a default response that is either '<None>' or an existing
	 * response. An unset default, or one naming a response that no longer exists, counts as
	 * missing.
	 */
	private boolean defaultResponseMissing(final CustomOperationConfig config) {
		return !(config.isSetDefaultResponse()
                && ("<None>".equals(getDefaultResponse()) || getMockResponseByName(getDefaultResponse()) != null));
	}

    /**
     * The server name is stored in the JmsServer operation property, which none of the key
     * constants above covers.
     */
    @Override
    public String getJmsServerName() {
		return getOperationPropertyValue("JmsServer");
	}

	@Override
	public void setJmsServerName(String jmsServerName) {
		setOperationPropertyValue("JmsServer", jmsServerName);
	}

	/**
	 * Stores the name, then copies the resolved server's provider URL, connector label, connection
	 * factory and initial context factory into the operation properties. If no server resolves,
	 * only the name changes.
	 */
	@Override
	public void updateJmsServerConfiguration(final String jmsServerName) {
		setJmsServerName(jmsServerName);
		final JmsServer jmsServer = getJmsServer();
		if (jmsServer != null) {
			setOperationPropertyValue(PROVIDER_URL_PROPERTY, jmsServer.getProviderUrl());
			setOperationPropertyValue(CONNECTOR_LABEL_PROPERTY, jmsServer.getConnectorLabel());
			setOperationPropertyValue(CONNECTION_FACTORY_PROPERTY, jmsServer.getConnectionFactory());
			setOperationPropertyValue(INITIAL_CONTEXT_FACTORY_PROPERTY, jmsServer.getInitialContextFactory());
			// Credentials are copied only when the server has a non-blank user name; otherwise any
			// stored user name and password are kept.
			if (StringUtils.isNotBlank(jmsServer.getUsername())) {
				setOperationPropertyValue(USER_NAME_PROPERTY, jmsServer.getUsername());
				setOperationPropertyValue(PASSWORD_PROPERTY, jmsServer.getPassword());
			}
        }
    }

    public String getInitialContextClass() {
        return getOperationPropertyValue(INITIAL_CONTEXT_FACTORY_PROPERTY);
    }

    public String getUserName() {
        return getOperationPropertyValue(USER_NAME_PROPERTY);
    }

    public void setUserName(String userName) {
        setOperationPropertyValue(USER_NAME_PROPERTY, userName);
    }

    public String getPassword() {
        return getOperationPropertyValue(PASSWORD_PROPERTY);
    }
	public void setPassword(String password) {
		setOperationPropertyValue(PASSWORD_PROPERTY, password);
	}

	/**
	 * An empty string removes the property instead of storing it, so getByteDataEncoding then
	 * reports '' and getAssertableContent falls back to the default bytes encoding.
	 */
	public void setByteDataEncoding(String encoding) {

		if ("".equals(encoding)) {
			if (hasOperationProperty(BYTE_DATA_ENCODING_PROPERTY)) {
				removeOperationProperty(BYTE_DATA_ENCODING_PROPERTY);
            }
        } else {
            setOperationPropertyValue(BYTE_DATA_ENCODING_PROPERTY, encoding);
		}
	}

	/**
	 * Maps an absent property to '' so callers need no null check.
	 */
	public String getByteDataEncoding() {
		String result = getOperationPropertyValue(BYTE_DATA_ENCODING_PROPERTY);
		if (result == null) {
			return "";
		} else {
			return result;
		}
	}

    @Override
    public String getOkIcon() {
        return ICON_NAME_OK;
	}

	@Override
	public String getFailIcon() {
		return ICON_NAME_NOK;
	}

	@Override
	public @Nullable JmsMockResult getLastMockResult() {
        return lastMockResult;
    }

    public void setLastMockResult(JmsMockResult lastMockResult) {
        this.lastMockResult = lastMockResult;
    }

    /**
     * Creates and registers the response through the private addMockResponse, which calls
     * fireMockResponseAdded before any of the settings below are applied; the EventBus message is
     * posted only at the end. Each new response is set to use the incoming reply-to.
     */
    @Override
    public JmsMockResponse addNewMockResponse(String name) {
		final JmsMockResponse response = addMockResponse(name);
        BindableJmsMockResponse bindableJmsMockResponse = response.asBindable();
        bindableJmsMockResponse.setUseIncomingReplyTo(true);
		// For manual operations the response gets its own copy of the operation's connection
		// configuration. A server-backed configuration is copied and its server name is recorded
		// on the response; any other configuration is copied into a ManualJmsConfiguration.
		if (isManual((CustomOperationConfig) getConfig())) {
			final JmsConnectionConfiguration jmsConfiguration = getManualJmsConfiguration();
			if (jmsConfiguration instanceof JmsServerBackedJmsConfiguration) {
				JmsServerBackedJmsConfiguration jmsServerConfiguration = (JmsServerBackedJmsConfiguration) jmsConfiguration;
				response.setSendDestinationConfiguration(new JmsServerBackedJmsConfiguration(jmsServerConfiguration));
				final JmsServer jmsServer = jmsServerConfiguration.getJmsServer();
				if (jmsServer != null) {
					response.setJmsServerName(jmsServer.getName());
				}
            } else {
                response.setSendDestinationConfiguration(new ManualJmsConfiguration(getManualJmsConfiguration()));
			}
		}
		// Copies the operation's ExtraJndiProperties value, as it stands at this moment, onto the
		// new response.
		response.setPropertyValue("ExtraJndiProperties", virtPropertyHolder.getPropertyValue("ExtraJndiProperties"));
		EventBus.getEventBus().postAsync(new MockResponseAddedMessage(getMockService(), response));
		return response;
	}

	public List<? extends ModelItem> getChildren() {
		return getMockResponses();
	}

	/**
	 * Adds a new entry to the operation's config first, so the response is backed by that entry.
	 * It then builds and registers the response and notifies the mock service.
	 */
	private JmsMockResponse addMockResponse(String name) {
		CustomResponseConfig config = ((CustomOperationConfig) getConfig()).addNewCustomResponse();
		config.setName(name);
		JmsMockResponse response = buildCustomResponse(config);
		addMockResponse(response);

		getMockService().fireMockResponseAdded(response);

		return response;
	}


	/**
	 * Returns null before any result has been recorded. Text messages are read directly, and bytes
	 * messages are decoded with the configured encoding, or with JMSUtils.DEFAULT_BYTES_ENCODING
	 * when that is empty. Any other message type throws UnsupportedOperationException, and so does
	 * a null incoming message, because both instanceof checks fail.
	 */
	public String getAssertableContent() {
		JmsMockResult mockResult = getLastMockResult();
		if (mockResult == null) {
			return null;
		} else {
			Message message = mockResult.getIncomingMessage();
			if (message instanceof TextMessage) {
				return JMSUtils.extractStringMessage((TextMessage) message);
			} else if (message instanceof BytesMessage) {
				String encoding = getByteDataEncoding();
				return JMSUtils.extractStringMessage((BytesMessage) message, com.eviware.soapui.support.StringUtils.defaultIfEmpty(encoding, JMSUtils.DEFAULT_BYTES_ENCODING));
			} else {
				throw new UnsupportedOperationException("Unable to get Assertable Content on other messages than text at the moment");
			}
		}
	}

	/**
	 * Builds the metadata string from the last result's request headers, or returns null when no
	 * result has been recorded.
	 */
	public @Nullable String getAssertableMetadata() {
		JmsMockResult mockResult = getLastMockResult();
		if (mockResult == null) {
			return null;
		} else {
			return MetadataUtils.createAssertableMetadata(mockResult.getRequestHeaders());
		}
	}

	@Override
	protected JmsMockResponse buildCustomResponse(final CustomResponseConfig config) {
		return new JmsMockResponse(config, this);
	}

	public JMSEndpoint getEndpoint() {
		return jmsEndpoint;
	}

	public String getEndpointAsString() {
		return getOperationPropertyValue(DESTINATION_PROPERTY);
	}

	/**
	 * Replaces the parsed endpoint and the stored JmsDestination string together, so getEndpoint
	 * and getEndpointAsString agree after any change made through this method.
	 */
	public JMSEndpoint setEndpoint(String endpoint) {
		jmsEndpoint = new JMSEndpoint(endpoint);

		setOperationPropertyValue(DESTINATION_PROPERTY, endpoint);

		return jmsEndpoint;
	}

	/**
	 * Returns null when the initial context class is null, empty or whitespace. Otherwise each
	 * call returns a new wrapper that pairs the resolved server with a view over this operation's
	 * properties.
	 */
	@Override
	public JmsConnectionConfiguration getManualJmsConfiguration() {
        if (!StringUtils.isNotBlank(getInitialContextClass())) {
            return null;
        }
        return new JmsServerBackedJmsConfiguration(getJmsServer(), new XmlBeansBackedJmsConfiguration());
    }

	/**
	 * The assigned JMS server's extra properties take precedence; the operation's own
	 * ExtraJndiProperties are used only when getJmsServer returns null.
	 */
	public Properties getAdditionalProperties() {
		JmsServer jmsServer = getJmsServer();
		if (jmsServer != null) {
			return jmsServer.getExtraProperties();
		} else {
			return additionalProperties.toProperties();
		}
	}

	/**
	 * Each routing and routed-response method from here on throws UnsupportedOperationException,
	 * so generic callers must not invoke them on this operation type.
	 */
	@Override
	public boolean isRouteEnabled() {
		throw new UnsupportedOperationException("routeEnabled is not supported for JMS virtual services");
	}

	@Override
	public void setRouteEnabled(boolean isRouteEnabled) {
		throw new UnsupportedOperationException("routeEnabled is not supported for JMS virtual services");
	}
	@Override
	public boolean isSaveRoutedResponse() {
		throw new UnsupportedOperationException("saveRoutedResponse is not supported for JMS virtual services");
	}
	public void addResponseFromResult(MockResult mockResult) {
		throw new UnsupportedOperationException("addResponseFromResult is not supported for JMS virtual services");
    }

    @Override
	public void setSaveRoutedResponse(boolean saveRoutedResponse) {
		throw new UnsupportedOperationException("saveRoutedResponse is not supported for JMS virtual services");
	}

	@Override
	public String getRouteScript() {
		throw new UnsupportedOperationException("routing is not supported for JMS virtual services");
	}

	public void setRouteScript(String routeScript) {
		throw new UnsupportedOperationException("routing is not supported for JMS virtual services");
	}

	/**
	 * Returns null in every case, so callers must handle a missing Operation.
	 */
	@Override
	public Operation getOperation() {
		return null;
	}

	/**
	 * The service first creates the clone from this operation's endpoint, or from its connection
	 * configuration in manual mode. The clone's config is then overwritten with a copy of this
	 * config and set up, and passed through updateFrom on a further copy, which also rebuilds the
	 * extra property holder. createNewIds gives it fresh ids before it is renamed and announced.
	 */
	@Override
	public JmsMockOperation createClone() {
		JmsMockService mockService = (JmsMockService) getMockService();
		JmsConnectionConfiguration manualJmsConfiguration = getManualJmsConfiguration();
		JmsMockOperation clone;
		if (manualJmsConfiguration == null) {
			clone = mockService.createNewMockOperation(getEndpointAsString());
		} else {
			clone = mockService.createNewMockOperation(manualJmsConfiguration);
		}
		// clone config
		CustomOperationConfig clonedConfig = (CustomOperationConfig) ((CustomOperationConfig) clone.getConfig()).set(getConfig()).changeType(CustomOperationConfig.type);
		clone.setConfig(clonedConfig);
		clone.setupConfig(clonedConfig);
		clone.updateFrom((CustomOperationConfig) ((CustomOperationConfig) clone.getConfig()).copy());
		ModelSupport.createNewIds(clone);

		// Keeps the original name unless another operation in the service already uses it, in
		// which case a number suffix is added.
		String uniqueName = ModelItemNamer.createName(getName(), mockService.getMockOperationList(),
				ModelItemNamer.NumberSuffixStrategy.SUFFIX_WHEN_CONFLICT_FOUND);

		clone.setName(uniqueName);

		mockService.fireMockOperationAdded(clone);

		// The selection message is posted asynchronously, so it may be handled after createClone
		// returns.
		EventBus.getEventBus().postAsync(new ModelItemSelectionMessage(clone, this));

		return clone;
	}

	/**
	 * Every getter and setter reads or writes the enclosing operation's properties under the same
	 * keys the outer accessors use. Changes made through this view therefore show up in
	 * getUserName, getPassword and getInitialContextClass, and changes made through those
	 * accessors show up here.
	 */
	private class XmlBeansBackedJmsConfiguration implements JmsConnectionConfiguration {
		@Override
		public void setConnectorLabel(String connectorLabel) {

            setOperationPropertyValue(CONNECTOR_LABEL_PROPERTY, connectorLabel);
        }

        @Override
        public String getConnectorLabel() {
            return getOperationPropertyValue(CONNECTOR_LABEL_PROPERTY);
        }

        @Override
        public String getInitialContextFactoryClass() {
            return getOperationPropertyValue(INITIAL_CONTEXT_FACTORY_PROPERTY);
        }

        @Override
        public void setInitialContextFactoryClass(String initialContextFactoryClass) {
            setOperationPropertyValue(INITIAL_CONTEXT_FACTORY_PROPERTY, initialContextFactoryClass);
        }

        @Override
        public String getProviderUrl() {
            return getOperationPropertyValue(PROVIDER_URL_PROPERTY);
        }

        @Override
        public void setProviderUrl(String providerUrl) {
            setOperationPropertyValue(PROVIDER_URL_PROPERTY, providerUrl);
        }

        @Override
        public String getConnectionFactoryJndiName() {
            return getOperationPropertyValue(CONNECTION_FACTORY_PROPERTY);
        }

        @Override
        public void setConnectionFactoryJndiName(String connectionFactoryJndiName) {
            setOperationPropertyValue(CONNECTION_FACTORY_PROPERTY, connectionFactoryJndiName);
        }

        @Override
        public String getReceiveDestinationJndiName() {
            return getOperationPropertyValue(RECEIVE_DESTINATION_JNDI_NAME_PROPERTY);
        }

        @Override
        public void setReceiveDestinationJndiName(String receiveDestinationJndiName) {
            setOperationPropertyValue(RECEIVE_DESTINATION_JNDI_NAME_PROPERTY, receiveDestinationJndiName);
        }

        @Override
        public String getSendDestinationJndiName() {
            return getOperationPropertyValue(SEND_DESTINATION_JNDI_NAME_PROPERTY);
        }

        @Override
        public void setSendDestinationJndiName(String sendDestinationJndiName) {
            setOperationPropertyValue(SEND_DESTINATION_JNDI_NAME_PROPERTY, sendDestinationJndiName);
        }

        @Override
        public String getUserName() {
            return getOperationPropertyValue(USER_NAME_PROPERTY);
        }

        @Override
        public void setUserName(String userName) {
            setOperationPropertyValue(USER_NAME_PROPERTY, userName);
        }

        @Override
        public String getPassword() {
            return getOperationPropertyValue(PASSWORD_PROPERTY);
        }

        @Override
        public void setPassword(String password) {
            setOperationPropertyValue(PASSWORD_PROPERTY, password);
        }
    }
}
