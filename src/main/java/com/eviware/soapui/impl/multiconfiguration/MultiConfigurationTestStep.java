/*
 * Abstract base for test steps that combine the property support of WsdlTestStepWithProperties
 * with several interfaces. Through them, a subclass acts as an API connection, a property change
 * listener, a conditional assertable, a sampler, an auth profile holder container and a property
 * expansion container.
 */
package com.eviware.soapui.impl.multiconfiguration;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.environmentspec.AuthProfileHolderContainer;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepWithProperties;
import com.eviware.soapui.model.iface.ApiConnection;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContainer;
import com.eviware.soapui.model.testsuite.ConditionalAssertable;
import com.eviware.soapui.model.testsuite.SamplerTestStep;

import java.beans.PropertyChangeListener;

public abstract class MultiConfigurationTestStep extends WsdlTestStepWithProperties implements ApiConnection,
        PropertyChangeListener, ConditionalAssertable, AuthProfileHolderContainer, SamplerTestStep, PropertyExpansionContainer {
    /**
     * All four arguments go unchanged to the superclass constructor.
     */
    protected MultiConfigurationTestStep(WsdlTestCase testCase, TestStepConfig config, boolean hasEditor, boolean forLoadTest) {
        super(testCase, config, hasEditor, forLoadTest);
    }

    /**
     * Each concrete subclass must supply its protocol name as plain text.
     */
    public abstract String getProtocolName();
}
