package com.welvitro.servicev.core.model.impl.tcp;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.support.HasMockResultsMockDispatcher;

/**
 * Dispatcher of a TCP mock service. It keeps the results of the requests it answered (the virt
 * clears them and sets their maximum count); the responses themselves are chosen by the operations
 * (see {@link TcpMockOperation#dispatchRequest(TcpMockRequest)}).
 */
public class TcpMockDispatcher extends HasMockResultsMockDispatcher<TcpMockRequest, TcpMockResponse, TcpMockResult> {

    private final TcpVirtMockService mockService;
    private final WsdlMockRunContext context;

    public TcpMockDispatcher(TcpVirtMockService mockService, WsdlMockRunContext context) {
        this.mockService = mockService;
        this.context = context;
    }

    /**
     * The OnRequest script of the service may answer instead; the result is kept and passed to the
     * AfterRequest script and the result listeners of the service.
     */
    @Override
    public TcpMockResult dispatchRequest(TcpMockRequest request, TcpMockResponse response) throws DispatchException {
        try {
            return (TcpMockResult) doDispatch(request, mockService, context,
                    () -> new TcpMockResult(request, response, System.currentTimeMillis(), 0), TcpMockResult.class);
        } catch (DispatchException e) {
            throw e;
        } catch (Exception e) {
            throw new DispatchException(e);
        }
    }
}
