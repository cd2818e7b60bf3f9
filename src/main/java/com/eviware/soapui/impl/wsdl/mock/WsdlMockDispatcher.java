/*
 * Dispatches SOAP mock requests. It finds the WSDL operation a request targets among the service's
 * mocked operations, using its SOAP version, SOAPAction, body and attachments, then hands it to
 * that operation's mock operation. If the XML cannot be parsed, the answer is a Client fault; if
 * no operation matches, a Server fault. Each fault is written as a 500 response.
 */
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.impl.support.AbstractHttpMockDispatcher;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.support.soap.SoapMessageBuilder;
import com.eviware.soapui.impl.wsdl.support.soap.SoapUtils;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.xmlbeans.XmlException;

/**
 * Dispatches SOAP requests to the mock operation of the WSDL operation they are for; a request no
 * mock operation answers gets a SOAP fault with status 500.
 */
public class WsdlMockDispatcher extends AbstractHttpMockDispatcher {
	/**
	 * Kept with its WSDL type so the service's SOAP matching settings and mocked operations can be
	 * read without casting.
	 */
	private final WsdlMockService wsdlMockService;

	public WsdlMockDispatcher(WsdlMockService mockService, WsdlMockRunContext mockContext) {
		super(mockService, mockContext);
		this.wsdlMockService = mockService;
	}

	/**
	 * Every request here is a WsdlMockRequest. The result is made up front so that both the fault
	 * path and the normal path fill the same object.
	 */
	protected MockResult dispatchMockRequest(MockRequest mockRequest) throws DispatchException {
		WsdlMockRequest request = (WsdlMockRequest) mockRequest;
		WsdlMockResult result = new WsdlMockResult(request);
		WsdlMockOperation mockOperation;
		try {
			// Matching can be made stricter by the service's flags that require the SOAP version
			// and the SOAPAction to match.
			WsdlOperation operation = SoapUtils.findOperationForRequest(request.getSoapVersion(), request.getSoapAction(),
					request.getRequestXmlObject(), wsdlMockService.getMockedOperations(), wsdlMockService.isRequireSoapVersion(),
					wsdlMockService.isRequireSoapAction(), request.getRequestAttachments());
			mockOperation = wsdlMockService.getMockOperation(operation);
		} catch (XmlException e) {
			// Malformed XML is the caller's error, so the fault code is Client.
			return faultResult(result, "Client", "Invalid SOAP request: " + e.getMessage());
		} catch (DispatchException e) {
			// A DispatchException from the lookup means no mock operation could answer, so the
			// fault code is Server and carries the exception's message.
			return faultResult(result, "Server", e.getMessage());
		}
		return dispatchToOperation(mockOperation, request, result);
	}

	/**
	 * Builds a fault envelope for the request's SOAP version and fills in status, content type and
	 * body. It also writes the raw bytes, so the fault both reaches the client and is recorded in
	 * the result.
	 */
	private MockResult faultResult(WsdlMockResult result, String faultCode, String message) throws DispatchException {
		String fault = SoapMessageBuilder.buildFault(faultCode, message, result.getMockRequest().getSoapVersion());
		result.setStatusCode(500);
		// The charset named in the content type matches the UTF-8 encoding used when the bytes are
		// written below.
		result.setContentType(result.getMockRequest().getSoapVersion().getContentType() + ";charset=UTF-8");
		result.setResponseContent(fault);
		try {
			result.writeRawResponseData(fault.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// A write failure is wrapped so the caller gets a DispatchException instead of an
			// IOException.
			throw new DispatchException(e);
		}
		return result;
	}
}
