package com.eviware.soapui.model.iface;

import com.eviware.soapui.model.ModelItem;

import java.util.List;

/**
 * A service interface of a project (a WSDL binding, a REST service, ...) and its operations.
 */
public interface Interface<T extends Operation> extends ModelItem {
	String ENDPOINT_PROPERTY = Interface.class.getName() + "@endpoint";

	List<T> getOperationList();

	String[] getEndpoints();

	com.eviware.soapui.model.project.Project getProject();

	void addEndpoint(String endpoint);
}
