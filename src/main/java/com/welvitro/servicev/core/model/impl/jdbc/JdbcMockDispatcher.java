package com.welvitro.servicev.core.model.impl.jdbc;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.support.HasMockResultsMockDispatcher;

/**
 * Dispatcher of a JDBC mock service. It keeps the results of the statements it answered; the
 * responses themselves are chosen by the operations (see {@link JdbcMockOperation#dispatchRequest}).
 */
public class JdbcMockDispatcher extends HasMockResultsMockDispatcher<JdbcMockRequest, JdbcMockResponse, JdbcMockResult> {

    private final JdbcMockService mockService;
    private final WsdlMockRunContext context;

    public JdbcMockDispatcher(JdbcMockService mockService, WsdlMockRunContext context) {
        this.mockService = mockService;
        this.context = context;
    }

    /**
     * The OnRequest script of the service may answer instead; the result is kept and passed to the
     * AfterRequest script and the result listeners of the service.
     */
    @Override
    public JdbcMockResult dispatchRequest(JdbcMockRequest request, JdbcMockResponse response) throws DispatchException {
        try {
            return (JdbcMockResult) doDispatch(request, mockService, context,
                    () -> new JdbcMockResult(request, response, System.currentTimeMillis(), 0), JdbcMockResult.class);
        } catch (DispatchException e) {
            throw e;
        } catch (Exception e) {
            throw new DispatchException(e);
        }
    }

    /**
     * The dispatcher holds no connections (the real database connection belongs to the virt's
     * connector), so a stop only drops the results kept for the run.
     */
    public void onVirtStop() {
        clearResults();
    }
}
