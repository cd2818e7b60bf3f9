/*
 * Backs a JMS mock service whose operations live in the shared custom service config. A new
 * operation is named from its endpoint's receive type and destination, then registered, announced
 * to listeners and posted asynchronously on the core event bus. Running the service builds a
 * dispatcher that takes its JMS connection manager from a factory keyed by this service. The host
 * value serves as both assertable content and path, and a hop limit is kept as a string property
 * created lazily.
 */
package com.welvitro.servicev.core.model.impl;

import com.eviware.soapui.config.CustomMockServiceConfig;
import com.eviware.soapui.config.CustomOperationConfig;
import com.eviware.soapui.events.mock.MockOperationAddedMessage;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.servicev.core.model.impl.jms.JmsConnectionManager;
import com.welvitro.servicev.core.model.impl.jms.JmsMockDispatcher;
import com.welvitro.servicev.core.model.impl.jms.JmsMockOperation;

@ReadyApiEventHandler
public class JmsMockService extends AbstractCustomMockService<JmsMockDispatcher, JmsMockOperation> {

    public final static String ICON_NAME = "/jms_virt.png";
    private String host = "localhost";

    public JmsMockService(CustomMockServiceConfig config, ModelItem parent) {
        super(config, parent, ICON_NAME);
    }

    @Override
    protected boolean canIAddAMockOperation(JmsMockOperation operation) {
        // An operation can be added only when its config object is already in this service's
        // custom operation list.
        return ((CustomMockServiceConfig) getConfig()).getCustomOperationList().contains(operation.getConfig());
    }

    public MockRunner start(WsdlTestRunContext testRunContext) throws Exception {
        // The run context is not used; the runner already held by the service is returned.
        return getMockRunner();
    }

    public String getIconName() {
        return ICON_NAME;
    }

    public String getAssertableContent() {
        return getHost();
    }

    @Override
    protected JmsMockOperation buildCustomMockOperation(CustomOperationConfig customOperation) {
        return new JmsMockOperation(customOperation, this);
    }

    @Override
    public JmsMockOperation createNewMockOperation(String name) {
        CustomMockServiceConfig mockServiceConfig = (CustomMockServiceConfig) getConfig();
        JmsMockOperation mockOperation = new JmsMockOperation(mockServiceConfig.addNewCustomOperation(), name, this);
        JMSEndpoint endpoint = mockOperation.getEndpoint();

        // For a receive type whose readable name is Q and no receive destination, the name becomes
        // "Q: -".
        String mockOperationName = endpoint.getReceiveType().getReadableName()
            + ": "
            + (endpoint.getReceive() == null
            ? "-"
                : endpoint.getReceive());

        mockOperation.setName( mockOperationName );

        // The operation is added before listeners and the event bus are told, so handlers find it
        // already in the service.
        addMockOperation(mockOperation);
        fireMockOperationAdded(mockOperation);

        ReadyApiCoreModule.getEventBus().postAsync( new MockOperationAddedMessage(this, mockOperation) );
        return mockOperation;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public JmsMockDispatcher createDispatcher(WsdlMockRunContext context) {
        // Each dispatcher gets the connection manager that the factory singleton returns for this
        // service.
        return new JmsMockDispatcher(this, context, JmsConnectionManager.Factory.getInstance().getJmsConnectionManager( this ));
    }

    public String getHelpUrl() {
        return "/servicev/virting/intro/introduction";
    }

    public String getAssertablePath() {
        return getHost();
    }

    private static final String TTL_HOP_LIMIT = "jmsMockService.ttlHopLimit";

    public int getTtlHopLimit() {
        TestProperty ttlHopLimit = getProperty( TTL_HOP_LIMIT );
        if( ttlHopLimit == null) {
            ttlHopLimit = addProperty( TTL_HOP_LIMIT );
            ttlHopLimit.setValue( DEFAULT_TTL_HOP_LIMIT );
        }
        // The property holds a string, so a value that is not an integer makes Integer.valueOf
        // throw NumberFormatException.
        return Integer.valueOf( ttlHopLimit.getValue() );
    }

    public void setTtlHopLimit( int limit ) {
        TestProperty ttlHopLimitProp = getProperty( TTL_HOP_LIMIT );
        if ( ttlHopLimitProp == null ) {
            ttlHopLimitProp = addProperty( TTL_HOP_LIMIT );
        }
        // Stored as a decimal string so that getTtlHopLimit can parse it back.
        ttlHopLimitProp.setValue( Integer.toString( limit ) );
    }

    /**
     * Kept as a string because property values are strings; it is written as-is when the property
     * is first created.
     */
    private static final String DEFAULT_TTL_HOP_LIMIT = "10";
}
