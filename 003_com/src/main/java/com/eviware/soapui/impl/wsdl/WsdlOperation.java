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

	static QName parseQName(String value) {
		return value == null || value.isEmpty() ? null : QName.valueOf(value);
	}
}
