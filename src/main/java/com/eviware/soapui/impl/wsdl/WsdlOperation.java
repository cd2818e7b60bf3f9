package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.OperationConfig;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;

import javax.xml.namespace.QName;

/**
 * An operation of a WSDL binding: its SOAP action, the element its request body carries and
 * whether it answers at all (one-way operations do not).
 */
public class WsdlOperation extends AbstractWsdlModelItem<OperationConfig> implements Operation {
	public static final String ONE_WAY = "One-Way";
	public static final String REQUEST_RESPONSE = "Request-Response";

	public WsdlOperation(WsdlInterface wsdlInterface, OperationConfig config) {
		super(config, wsdlInterface, "/operation.png");
	}

	public WsdlInterface getInterface() {
		return (WsdlInterface) getParent();
	}

	public String getAction() {
		return getConfig().getAction();
	}

	public String getBindingOperationName() {
		String name = getConfig().getBindingOperationName();
		return name == null ? getName() : name;
	}

	public String getInputName() {
		return getConfig().getInputName();
	}

	public String getOutputName() {
		return getConfig().getOutputName();
	}

	/**
	 * The element the request body carries, from "{namespace}local"; null when not known.
	 */
	public QName getRequestBodyElementQName() {
		return parseQName(getConfig().getInputElement());
	}

	public QName getResponseBodyElementQName() {
		return parseQName(getConfig().getOutputElement());
	}

	public boolean isOneWay() {
		return ONE_WAY.equals(getConfig().getType());
	}

	public boolean isRpc() {
		return "rpc".equalsIgnoreCase(getConfig().getStyle());
	}

	private final java.util.List<com.eviware.soapui.model.iface.Request> requests = new java.util.ArrayList<>();

	/**
	 * A new request of this operation, sent to the interface's first endpoint. The project file has
	 * no place for an operation's requests yet, so they last for the session.
	 */
	public WsdlRequest addNewRequest(String name) {
		com.eviware.soapui.config.HttpRequestConfig config = com.eviware.soapui.config.HttpRequestConfig.Factory.newInstance();
		config.setName(name);
		WsdlRequest request = new WsdlRequest(this, config);
		String[] endpoints = getInterface().getEndpoints();
		if (endpoints.length > 0) {
			request.setEndpoint(endpoints[0]);
		}
		requests.add(request);
		return request;
	}

	@Override
	public java.util.List<com.eviware.soapui.model.iface.Request> getRequestList() {
		return java.util.Collections.unmodifiableList(requests);
	}

	static QName parseQName(String value) {
		return value == null || value.isEmpty() ? null : QName.valueOf(value);
	}
}
