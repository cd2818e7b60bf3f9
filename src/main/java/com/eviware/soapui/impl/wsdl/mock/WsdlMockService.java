/*
 * Builds a SOAP mock service from its config with one mock operation per config element, in config
 * order, and keeps the config's element list and the mockOperations list in step on add and
 * remove. A request is matched to a WSDL operation by SOAP version, SOAP action and envelope. Only
 * mocked operations are searched when checking a live request; all of the project's operations are
 * searched when recording. Dispatchers, requests and results are created here as the SOAP kinds of
 * each.
 */
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.config.MockOperationConfig;
import com.eviware.soapui.config.MockServiceConfig;
import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.soap.SoapUtils;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.mock.HttpMockDispatcher;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.XmlException;

/**
 * A SOAP mock service: it answers requests for the WSDL operations it has mock operations for.
 */
public class WsdlMockService extends AbstractHttpMockService<WsdlMockOperation, MockServiceConfig> {
	public static final String ICON_NAME = "/soap_virt.png";
	public static final String MOCK_SERVICE_TYPE = "SOAP";

	public WsdlMockService(WsdlProject project, MockServiceConfig config) {
		super(config, project, ICON_NAME);
		for (MockOperationConfig operationConfig : config.getMockOperationList()) {
			// createMockOperation is the hook subclasses override to build their own mock
			// operation type.
			addMockOperation(createMockOperation(operationConfig));
		}
	}

	/**
	 * Builds the mock operation of a config element; subclasses build their own kind.
	 */
	protected WsdlMockOperation createMockOperation(MockOperationConfig operationConfig) {
		return new WsdlMockOperation(this, operationConfig);
	}

	public String getMockServiceType() {
		return MOCK_SERVICE_TYPE;
	}

	public boolean isRequireSoapVersion() {
		// An absent flag counts as false, so matching then ignores the SOAP version.
		return getConfig().isSetRequireSoapVersion() && getConfig().getRequireSoapVersion();
	}

	public void setRequireSoapVersion(boolean requireSoapVersion) {
		getConfig().setRequireSoapVersion(requireSoapVersion);
	}

	public boolean isRequireSoapAction() {
		return getConfig().isSetRequireSoapAction() && getConfig().getRequireSoapAction();
	}

	public void setRequireSoapAction(boolean requireSoapAction) {
		getConfig().setRequireSoapAction(requireSoapAction);
	}

	/**
	 * The mock operation answering the WSDL operation; null when the service has none.
	 */
	public WsdlMockOperation getMockOperation(WsdlOperation operation) {
		// The first mock operation for the operation wins; a null operation gives null.
		for (WsdlMockOperation mockOperation : mockOperations) {
			if (operation != null && operation.equals(mockOperation.getOperation())) {
				return mockOperation;
			}
		}
		return null;
	}

	/**
	 * The WSDL operations this service has mock operations for.
	 */
	public List<WsdlOperation> getMockedOperations() {
		// Mock operations whose WSDL operation cannot be resolved are skipped.
		List<WsdlOperation> operations = new ArrayList<>();
		for (WsdlMockOperation mockOperation : mockOperations) {
			WsdlOperation operation = mockOperation.getOperation();
			if (operation != null) {
				operations.add(operation);
			}
		}
		return operations;
	}

	public WsdlMockOperation addNewMockOperation(WsdlOperation operation) {
		// The config element is appended first, so its position matches the mock operation's
		// position in mockOperations once addMockOperation appends it.
		MockOperationConfig operationConfig = getConfig().addNewMockOperation();
		operationConfig.setName(operation.getName());
		operationConfig.setInterface(operation.getInterface().getName());
		operationConfig.setOperation(operation.getName());
		WsdlMockOperation mockOperation = createMockOperation(operationConfig);
		addMockOperation(mockOperation);
		// Listeners are told only after the operation is in the list.
		fireMockOperationAdded(mockOperation);
		return mockOperation;
	}

	@Override
	public void removeMockOperation(WsdlMockOperation mockOperation) {
		// The index is read before super removes the operation, because indexOf returns -1
		// afterwards; it is also the config element's position, since both lists are kept in the
		// same order.
		int ix = mockOperations.indexOf(mockOperation);
		super.removeMockOperation(mockOperation);
		if (ix != -1) {
			getConfig().removeMockOperation(ix);
		}
	}

	public HttpMockDispatcher createDispatcher(WsdlMockRunContext mockContext) {
		return new WsdlMockDispatcher(this, mockContext);
	}

	public MockRequest createMockRequest(HttpServletRequest request, HttpServletResponse response, WsdlMockRunContext context) {
		return new WsdlMockRequest(request, response, context);
	}

	public MockResult createMockResult(MockRequest mockRequest) {
		return new WsdlMockResult((WsdlMockRequest) mockRequest);
	}

	public boolean hasMatchingOperation(HttpServletRequest request, WsdlMockRunContext context) {
		// No response is passed because the request is only inspected for matching.
		WsdlMockRequest mockRequest = new WsdlMockRequest(request, null, context);
		return findOperation(mockRequest, getMockedOperations()) != null;
	}

	private WsdlOperation findOperation(WsdlMockRequest mockRequest, List<WsdlOperation> operations) {
		try {
			// A dispatch failure or an unparsable envelope yields null, so callers treat both as
			// "no operation matches".
			return SoapUtils.findOperationForRequest(mockRequest.getSoapVersion(), mockRequest.getSoapAction(),
					mockRequest.getRequestXmlObject(), operations, isRequireSoapVersion(), isRequireSoapAction(),
					mockRequest.getRequestAttachments());
		} catch (DispatchException | XmlException e) {
			return null;
		}
	}

	/**
	 * Record mode: the routed request's WSDL operation (from all interfaces of the project) gets a
	 * mock operation when it has none; null when no operation fits or the mock operation already
	 * holds the maximum number of routed responses.
	 */
	public MockOperation addMockOperationFromResult(MockResult mockResult) {
		WsdlMockRequest request = (WsdlMockRequest) mockResult.getMockRequest();
		List<WsdlOperation> allOperations = new ArrayList<>();
		// Recording searches every WSDL interface of the project, not only the operations already
		// mocked.
		for (WsdlInterface wsdlInterface : getProject().getWsdlInterfaceList()) {
			allOperations.addAll(wsdlInterface.getOperationList());
		}
		WsdlOperation operation = findOperation(request, allOperations);
		if (operation == null) {
			return null;
		}
		WsdlMockOperation mockOperation = getMockOperation(operation);
		if (mockOperation == null) {
			mockOperation = addNewMockOperation(operation);
			// A mock operation created here keeps routed responses.
			mockOperation.setSaveRoutedResponse(true);
		}
		// For example, with a maximum of 3 routed responses and 3 responses already held, null is
		// returned.
		if (mockOperation.getMockResponseCount() >= getMaxNumberOfRoutedResponse()) {
			return null;
		}
		return mockOperation;
	}

	public Set<Interface> getUsedInterfaces() {
		// A LinkedHashSet drops an interface shared by several mock operations and keeps
		// first-seen order.
		Set<Interface> interfaces = new LinkedHashSet<>();
		for (WsdlMockOperation mockOperation : mockOperations) {
			if (mockOperation.getInterface() != null) {
				interfaces.add(mockOperation.getInterface());
			}
		}
		return interfaces;
	}
}
