package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.config.OperationConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.iface.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * A REST service of the project: an interface of type "rest" whose operations are its methods,
 * each a resource path (the operation name) with an HTTP method (the operation action).
 */
public abstract class AbstractRestService extends AbstractInterface<InterfaceConfig, AbstractRestService.RestMethod> {
	public static final String TYPE = "rest";

	private final List<RestMethod> methods = new ArrayList<>();

	protected AbstractRestService(WsdlProject project, InterfaceConfig config) {
		super(config, project, "/interface.png");
		config.setType(TYPE);
		for (OperationConfig operationConfig : config.getOperationList()) {
			methods.add(new RestMethod(this, operationConfig));
		}
	}

	public String getInterfaceType() {
		return TYPE;
	}

	public List<RestMethod> getOperationList() {
		return new ArrayList<>(methods);
	}

	public RestMethod addNewMethod(String path, RestRequestInterface.HttpMethod method) {
		OperationConfig operationConfig = getConfig().addNewOperation();
		operationConfig.setName(path);
		operationConfig.setAction(method.name());
		RestMethod restMethod = new RestMethod(this, operationConfig);
		methods.add(restMethod);
		return restMethod;
	}

	public void addEndpoint(String endpoint) {
		if (!getConfig().isSetEndpoints()) {
			getConfig().addNewEndpoints();
		}
		getConfig().getEndpoints().addEndpoint(endpoint);
	}

	/**
	 * One HTTP method on one resource path of the service.
	 */
	public static class RestMethod extends AbstractWsdlModelItem<OperationConfig> implements Operation {
		public RestMethod(AbstractRestService service, OperationConfig config) {
			super(config, service, "/operation.png");
		}

		public AbstractRestService getInterface() {
			return (AbstractRestService) getParent();
		}

		public String getPath() {
			return getName();
		}

		public RestRequestInterface.HttpMethod getMethod() {
			return RestRequestInterface.HttpMethod.valueOf(getConfig().getAction());
		}
	}
}
