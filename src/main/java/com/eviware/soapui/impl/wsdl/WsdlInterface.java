/*
 * Holds a WSDL binding's operations. The constructor builds one WsdlOperation per operation
 * config, in the same order as the config's operation elements. Lookups go by binding operation
 * name, and deletion removes both the object and the config entry at the same index. The SOAP
 * version and binding name are read from the config on each call.
 */
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.config.OperationConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * A WSDL binding of the project with its SOAP version and operations.
 */
public class WsdlInterface extends AbstractInterface<InterfaceConfig, WsdlOperation> {
	public static final String TYPE = "wsdl";

	/**
	 * Index i matches the i-th operation element of the config; deleteOperation relies on this
	 * alignment.
	 */
	private final List<WsdlOperation> operations = new ArrayList<>();

	public WsdlInterface(WsdlProject project, InterfaceConfig config) {
		super(config, project, "/interface.png");
		for (OperationConfig operationConfig : config.getOperationList()) {
			operations.add(new WsdlOperation(this, operationConfig));
		}
	}

	public String getInterfaceType() {
		return TYPE;
	}

	public SoapVersion getSoapVersion() {
		return SoapVersion.Utils.getSoapVersionForVersion(getConfig().getSoapVersion());
	}

	public String getBindingName() {
		return getConfig().getBindingName();
	}

	public List<WsdlOperation> getOperationList() {
		// Returns a copy, so callers cannot change the interface's own list.
		return new ArrayList<>(operations);
	}

	public int getOperationCount() {
		return operations.size();
	}

	public WsdlOperation getOperationAt(int index) {
		return operations.get(index);
	}

	public WsdlOperation getOperationByBindingOperationName(String name) {
		for (WsdlOperation operation : operations) {
			if (operation.getBindingOperationName().equals(name)) {
				return operation;
			}
		}
		return null;
	}

	/**
	 * Removes the operation with that binding operation name, with its config.
	 */
	public void deleteOperation(String bindingOperationName) {
		for (int i = 0; i < operations.size(); i++) {
			if (operations.get(i).getBindingOperationName().equals(bindingOperationName)) {
				// The config entry is removed at the same index i, which is correct only while the
				// list and the config stay aligned. release runs after both removals.
				WsdlOperation operation = operations.remove(i);
				getConfig().removeOperation(i);
				operation.release();
				return;
			}
		}
	}

	public List<? extends com.eviware.soapui.model.ModelItem> getChildren() {
		return getOperationList();
	}
}
