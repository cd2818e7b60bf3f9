/*
 * Serves the error path for REST mock services by wrapping the incoming servlet request and
 * response in a SoapUI REST mock request and result. It attaches an ErrorMockResponse, and the
 * base class writes the configured error status and body.
 */
package com.welvitro.servicev.engine.impl.soapui;

import com.eviware.soapui.impl.rest.mock.RestMockRequest;
import com.eviware.soapui.impl.rest.mock.RestMockResult;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.model.http.HttpVirtRequest;
import com.welvitro.servicev.model.http.HttpVirtResponse;

public class SoapUIRestVirt extends SoapUIHttpVirt<RestMockService> {

    SoapUIRestVirt(RestMockService mockService) {
        super(mockService);
    }


    @Override
    protected HttpVirtResponse errorDispach(VirtContext virtContext, HttpVirtRequest virtRequest) throws Exception {
        // A new run context is built for each error request rather than reusing the shared one the
        // base class keeps.
        RestMockRequest mockRequest = new RestMockRequest(virtRequest.getHttpServletRequest(), virtRequest.getHttpServletResponse(),
                new WsdlMockRunContext(getMockService(), null));
        RestMockResult result = new RestMockResult(mockRequest);
        result.setMockResponse(new ErrorMockResponse(result));
        createErrorResponse(result);
        return new SoapUIHttpVirtResponse(virtRequest, result);
    }
}
