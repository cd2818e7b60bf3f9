package com.eviware.soapui.impl.rpc;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.config.OperationConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML-RPC service of the project: an interface of type "xmlrpc" whose operations are its
 * methods, read from its config (a new service has none).
 */
public class XmlRpcService extends AbstractInterface<InterfaceConfig, XmlRpcMethod> {
    public static final String TYPE = "xmlrpc";

    private final List<XmlRpcMethod> methods = new ArrayList<>();

    public XmlRpcService(WsdlProject project, InterfaceConfig config) {
        super(config, project, null);
        for (OperationConfig operationConfig : config.getOperationList()) {
            methods.add(new ConfigXmlRpcMethod(this, operationConfig));
        }
    }

    @Override
    public String getInterfaceType() {
        return TYPE;
    }

    @Override
    public List<XmlRpcMethod> getOperationList() {
        return new ArrayList<>(methods);
    }

    /**
     * A method of the service, as its operation config holds it.
     */
    private static class ConfigXmlRpcMethod extends AbstractWsdlModelItem<OperationConfig> implements XmlRpcMethod {
        private final XmlRpcService service;

        ConfigXmlRpcMethod(XmlRpcService service, OperationConfig config) {
            super(config, service, null);
            this.service = service;
        }

        @Override
        public XmlRpcService getInterface() {
            return service;
        }
    }
}
