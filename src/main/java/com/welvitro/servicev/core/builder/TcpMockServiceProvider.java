/*
 * Plugs TCP-typed custom mock services into the virtualization provider interface. Each call to
 * buildCustomMockService wraps the given config and project in a new TcpVirtMockService. The start
 * method returns null, so this provider supplies no MockRunner, and canAddMockOperation always
 * returns false for every operation.
 */
package com.welvitro.servicev.core.builder;

import com.eviware.soapui.config.CustomMockServiceConfig;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.ready.virt.mock.CustomMockOperation;
import com.eviware.soapui.ready.virt.mock.CustomMockService;
import com.eviware.soapui.ready.virt.mock.CustomMockServiceProvider;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

public class TcpMockServiceProvider implements CustomMockServiceProvider {

    /**
     * Public constant holding the type string that identifies this provider's services.
     */
    public static final String TCP_MOCKSERVICE_TYPE = "TCP";

    @Override
    public MockRunner start(WsdlTestRunContext context) {
        return null;
    }

    @Override
    public boolean canAddMockOperation(CustomMockOperation customMockOperation) {
        return false;
    }

    @Override
    public CustomMockService buildCustomMockService(CustomMockServiceConfig customMockServiceConfig, WsdlProjectPro wsdlProjectPro) {
        return new TcpVirtMockService(customMockServiceConfig, wsdlProjectPro);
    }
}
