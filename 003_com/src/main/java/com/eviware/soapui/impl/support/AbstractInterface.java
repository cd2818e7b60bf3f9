package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * An API of the project (a WSDL binding, a REST service): its definition, endpoints and
 * operations.
 */
public abstract class AbstractInterface<Config extends InterfaceConfig, Op extends Operation> extends AbstractWsdlModelItem<Config>
		implements Interface<Op> {
	protected AbstractInterface(Config config, WsdlProject project, String iconPath) {
		super(config, project, iconPath);
	}

	public abstract String getInterfaceType();

	public String getDefinition() {
		return getConfig().getDefinitionUrl();
	}

	public String[] getEndpoints() {
		if (!getConfig().isSetEndpoints()) {
			return new String[0];
		}
		return getConfig().getEndpoints().getEndpointList().toArray(new String[0]);
	}

	public Op getOperationByName(String name) {
		for (Op operation : getOperationList()) {
			if (operation.getName().equals(name)) {
				return operation;
			}
		}
		return null;
	}

	public List<Op> getAllOperations() {
		return new ArrayList<>(getOperationList());
	}
}
