package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.impl.support.definition.support.AbstractDefinitionContext;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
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

	protected AbstractInterface(Config config, ModelItem parent, String iconPath) {
		super(config, parent, iconPath);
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

	public void addEndpoint(String endpoint) {
		if (!getConfig().isSetEndpoints()) {
			getConfig().addNewEndpoints();
		}
		getConfig().getEndpoints().addEndpoint(endpoint);
	}

	public Op getOperationByName(String name) {
		for (Op operation : getOperationList()) {
			if (operation.getName().equals(name)) {
				return operation;
			}
		}
		return null;
	}

	public Op getOperationAt(int index) {
		return getOperationList().get(index);
	}

	public int getOperationCount() {
		return getOperationList().size();
	}

	/**
	 * The type the interface is stored under (the config's type attribute, the key of its
	 * InterfaceFactory).
	 */
	public String getType() {
		return getInterfaceType();
	}

	/**
	 * The id that names the API outside the project; the model item id unless the kind has a
	 * better one.
	 */
	public String getTechnicalId() {
		return getId();
	}

	/**
	 * The context that loads the interface's definition; null for a kind that is kept without a
	 * loadable definition.
	 */
	public AbstractDefinitionContext<?, ?, ?> getDefinitionContext() {
		return null;
	}

	/**
	 * Whether other interfaces may use the definition this one has loaded.
	 */
	public boolean isDefinitionShareble() {
		return true;
	}

	public List<Op> getAllOperations() {
		return new ArrayList<>(getOperationList());
	}
}
