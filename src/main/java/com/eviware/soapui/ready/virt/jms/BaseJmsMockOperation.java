package com.eviware.soapui.ready.virt.jms;

import com.eviware.soapui.config.CustomOperationConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.ready.virt.mock.CustomMockOperation;
import com.eviware.soapui.ready.virt.mock.CustomMockRequest;
import com.eviware.soapui.ready.virt.mock.CustomMockResponse;

/**
 * A route of a JMS virtual service. Besides the operation settings, its JMS settings (connection
 * settings, extra JNDI properties) are kept in the operation properties, reachable through
 * virtPropertyHolder.
 */
public abstract class BaseJmsMockOperation<Req extends CustomMockRequest, Resp extends CustomMockResponse>
        extends CustomMockOperation<Req, Resp> {

    /**
     * Holder over the operation properties of the current config.
     */
    protected XmlBeansPropertiesTestPropertyHolder virtPropertyHolder;

    protected BaseJmsMockOperation(CustomOperationConfig config, GenericMockService mockService, String iconPath) {
        super(config, mockService, iconPath);
        virtPropertyHolder = new XmlBeansPropertiesTestPropertyHolder(this, config.getOperationProperties());
    }

    /**
     * The project the route's virtual service belongs to.
     */
    public WsdlProject getProject() {
        return getMockService().getProject();
    }

    /**
     * A route's assertions are not kept in its config, so a route built from config starts
     * without any: drops those it holds.
     */
    protected void initAssertions() {
        for (TestAssertion assertion : getAssertionList()) {
            removeAssertion(assertion);
        }
    }

    @Override
    public void setupConfig(CustomOperationConfig config) {
        super.setupConfig(config);
        rebindPropertyHolder();
    }

    @Override
    protected void updateFrom(CustomOperationConfig newConfig) {
        super.updateFrom(newConfig);
        rebindPropertyHolder();
    }

    /**
     * Called also while the base class is being built, before the holder exists.
     */
    private void rebindPropertyHolder() {
        if (virtPropertyHolder != null) {
            virtPropertyHolder.resetPropertiesConfig(getConfig().getOperationProperties());
        }
    }
}
