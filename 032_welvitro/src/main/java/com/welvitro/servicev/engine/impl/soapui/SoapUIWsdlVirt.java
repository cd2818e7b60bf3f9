/*
 * Builds an error reply for a WSDL virt. It wraps the servlet request and response in SoapUI mock
 * objects and finds which WSDL operation of this mock service the request targets. It then ties
 * the matching mock operation to the result and lets createErrorResponse fill it before returning
 * it as a virt response. The mock service must be a WsdlMockServicePro at runtime, since the
 * lookup casts it.
 */
package com.welvitro.servicev.engine.impl.soapui;

import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRequest;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResult;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.support.soap.SoapUtils;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockOperationPro;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockServicePro;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.model.http.HttpVirtRequest;
import com.welvitro.servicev.model.http.HttpVirtResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * SoapUI WSDL-based Virtualized Service
 * 
 */
public class SoapUIWsdlVirt extends SoapUIHttpVirt<SvpMockService> {

    SoapUIWsdlVirt(SvpMockService mockService) {
        super(mockService);
    }

    @Override
    protected HttpVirtResponse errorDispach(VirtContext context, HttpVirtRequest request) throws Exception {
        WsdlMockRequest mockRequest = new WsdlMockRequest(request.getHttpServletRequest(), request.getHttpServletResponse(), new WsdlMockRunContext(
                getMockService(), null));
        WsdlMockResult result = new WsdlMockResult(mockRequest);

        result.setMockResponse(new ErrorMockResponse(result));

        SoapVersion soapVersion = mockRequest.getSoapVersion();
        String soapAction = mockRequest.getSoapAction();

        SvpMockService mockService = getMockService();
        List<WsdlOperation> operations = new ArrayList<WsdlOperation>();
        // The double cast through the raw List lets the mock operations be iterated as
        // WsdlMockOperationPro; each is unwrapped to its WSDL operation because the matcher takes
        // plain operations.
        for (WsdlMockOperationPro mockOperation : (List<WsdlMockOperationPro>) (List) mockService.getMockOperationList()) {
            operations.add(mockOperation.getOperation());
        }
        // Matching uses the request's SOAP version, SOAPAction value, body XML and attachments,
        // and the service's require-version and require-action flags are passed through to it.
        WsdlOperation operation = SoapUtils.findOperationForRequest(soapVersion, soapAction, mockRequest.getRequestXmlObject(), operations,
                ((WsdlMockServicePro) mockService).isRequireSoapVersion(), ((WsdlMockServicePro) mockService).isRequireSoapAction(), mockRequest
                        .getRequestAttachments());

        // The found WSDL operation is mapped back to this service's own mock operation, so the
        // error result is tied to it.
        result.setMockOperation(((WsdlMockServicePro) mockService).getMockOperation(operation));

        createErrorResponse(result);

        return new SoapUIHttpVirtResponse(request, result);
    }

}
