/*
 * Answers SOAP requests for a WSDL mock service when normal dispatch gives no reply. errorDispatch
 * wraps the servlet request in a WsdlMockRequest and matches it to one of the service's WSDL
 * operations by SOAP version, SOAP action and body. It then attaches that mock operation to a
 * fresh result and hands the result to the inherited createErrorResponse.
 * createDispatchExceptionErrorResponse instead writes a SOAP Server fault with status 500 straight
 * to the servlet response and records the message in a finished result. Both methods return their
 * result wrapped in a SoapUIHttpVirtResponse.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.support.BaseMockResult;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockOperation;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRequest;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResult;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.panels.mockoperation.WsdlMockResultMessageExchange;
import com.eviware.soapui.impl.wsdl.support.soap.SoapMessageBuilder;
import com.eviware.soapui.impl.wsdl.support.soap.SoapUtils;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockOperationPro;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockServicePro;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.model.http.HttpVirtRequest;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SoapUIWsdlVirt extends SoapUIHttpVirt<AbstractHttpMockService> {
    /**
     * Package-private, so instances are made within this package, as SoapVirtItemBuilder does.
     */
    SoapUIWsdlVirt(AbstractHttpMockService mockService, ListenerRegistry listenerRegistry) {
        super(mockService, listenerRegistry);
    }

    @Override
    protected HttpVirtResponse errorDispatch(VirtContext context, HttpVirtRequest request) throws Exception {
        WsdlMockRequest mockRequest = new WsdlMockRequest(request.getHttpServletRequest(),
                request.getHttpServletResponse(), new WsdlMockRunContext(getGenericMockService(), null));
        WsdlMockResult mockResult = new WsdlMockResult(mockRequest);

        SoapVersion soapVersion = mockRequest.getSoapVersion();
        String soapAction = mockRequest.getSoapAction();
        MockService mockService = (MockService) getGenericMockService();

        // Every mock operation of the service must be a WsdlMockOperationPro, or the cast in the
        // loop throws ClassCastException.
        List<WsdlOperation> opList = new ArrayList<WsdlOperation>();
        for (Iterator iterator = mockService.getMockOperationList().iterator(); iterator.hasNext(); ) {
            opList.add(((WsdlMockOperationPro) iterator.next()).getOperation());
        }

        // The service's own require-SOAP-version and require-SOAP-action flags are passed through,
        // so matching is exactly as strict as the service is configured to be.
        WsdlOperation operation = SoapUtils.findOperationForRequest(soapVersion, soapAction,
                mockRequest.getRequestXmlObject(), opList, ((WsdlMockServicePro) mockService).isRequireSoapVersion(),
                ((WsdlMockServicePro) mockService).isRequireSoapAction(), mockRequest.getRequestAttachments());

        // The mock operation is set before createErrorResponse runs, so the result already names
        // the matched operation when it is filled.
        WsdlMockOperation mockOperation = ((WsdlMockServicePro) mockService).getMockOperation(operation);
        mockResult.setMockOperation(mockOperation);

        createErrorResponse(mockResult);

        return new SoapUIHttpVirtResponse(request, mockResult);
    }

    @Override
    HttpVirtResponse createDispatchExceptionErrorResponse(HttpVirtRequest httpVirtRequest, String errorMessage) throws Exception {
        HttpServletResponse response = httpVirtRequest.getHttpServletResponse();
        response.setStatus(500);
        // The SOAP version comes from the request's Content-Type, with SOAP 1.1 passed as the
        // default. A SOAP 1.2 client therefore gets a 1.2 content type and fault envelope. The
        // fault below repeats the same lookup.
        response.setContentType(SoapVersion.Utils.getSoapVersionForContentType(
                httpVirtRequest.getHttpServletRequest().getContentType(), SoapVersion.Soap11).getContentType());
        response.getWriter().print(SoapMessageBuilder.buildFault("Server",
                errorMessage ,
                SoapVersion.Utils.getSoapVersionForContentType(httpVirtRequest.getHttpServletRequest().getContentType(),
                        SoapVersion.Soap11)));

        // The fault has already been written to the client. This result records the plain error
        // message rather than the fault envelope, with status 500. finish applies the
        // transaction-log setting before the message exchange is built from the result's mock
        // response.
        WsdlMockRequest mockRequest = new WsdlMockRequest(httpVirtRequest.getHttpServletRequest(),
                response, new WsdlMockRunContext(getGenericMockService(), null));
        WsdlMockResult mockResult = new WsdlMockResult(mockRequest);
        mockResult.setResponseContent(errorMessage);
        mockResult.setStatusCode(500);
        mockResult.finish(isTransactionLogEnabled());
        mockResult.setMessageExchange(new WsdlMockResultMessageExchange(mockResult, mockResult.getMockResponse()));
        return new SoapUIHttpVirtResponse(httpVirtRequest, mockResult);
    }

}
