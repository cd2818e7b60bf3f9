/*
 * Mock operation type that the SOAP virt service builds for each of its operations; it adds
 * nothing to the base operation and passes the service and configuration straight through.
 */
package com.eviware.soapui.ready.virt.wsdl;

import com.eviware.soapui.config.MockOperationConfig;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockOperation;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;

/**
 * Mock operation of a SOAP virt.
 */
public class WsdlMockOperationPro extends WsdlMockOperation {

    public WsdlMockOperationPro(WsdlMockService mockService, MockOperationConfig config) {
        super(mockService, config);
    }
}
