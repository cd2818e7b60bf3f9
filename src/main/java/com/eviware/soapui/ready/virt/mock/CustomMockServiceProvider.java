package com.eviware.soapui.ready.virt.mock;

import com.eviware.soapui.config.CustomMockServiceConfig;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.model.mock.MockRunner;

/**
 * Builds the mock services of one custom kind from their project config.
 */
public interface CustomMockServiceProvider {

    CustomMockService buildCustomMockService(CustomMockServiceConfig customMockServiceConfig, WsdlProjectPro project);

    MockRunner start(WsdlTestRunContext context);

    boolean canAddMockOperation(CustomMockOperation customMockOperation);
}
