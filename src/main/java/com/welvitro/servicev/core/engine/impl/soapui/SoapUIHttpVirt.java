/*
 * Presents a soapUI HTTP mock service as a virtual service. Most configuration properties are
 * passed straight to the wrapped mockService. The constructor wires a dispatcher and a request
 * router around one shared run context. Each request is first offered to the mock run listeners;
 * if none answers, it is either tunneled to the live endpoint or dispatched locally, concurrently
 * or serialized depending on a system property. A private facade is installed as the mock
 * service's runner, so soapUI's start, stop and result queries go to the virt runner registry and
 * the transaction log.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.eventhandlers.impl.EventHandlersMockRunListener;
import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.support.BaseMockResult;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.monitor.MonitorListenerAdapter;
import com.eviware.soapui.impl.wsdl.monitor.SoapMonitorListenerCallBack;
import com.eviware.soapui.impl.wsdl.monitor.WsdlMonitorMessageExchange;
import com.eviware.soapui.impl.wsdl.monitor.jettyproxy.HttpVirtRequestRouter;
import com.eviware.soapui.impl.wsdl.monitor.jettyproxy.RequestRouter;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.HttpMockDispatcher;
import com.eviware.soapui.model.mock.MockDispatcher;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.mock.MockRunListener;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.ready.LicenseCheckUtils;
import com.eviware.soapui.ready.virt.ReadyApiVirtRunner;
import com.eviware.soapui.ready.virt.VirtRunnerRegistry;
import com.eviware.soapui.ready.virt.constraints.error.VirtError;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.engine.TransactionLog;
import com.welvitro.servicev.core.engine.impl.AbstractVirt;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.VirtDispatchException;
import com.welvitro.servicev.core.model.http.HttpVirt;
import com.welvitro.servicev.core.model.http.HttpVirtMapping;
import com.welvitro.servicev.core.model.http.HttpVirtRequest;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Http Virtual Service implemented as facade around soapUI HttpMockService
 */
public abstract class SoapUIHttpVirt<T extends AbstractHttpMockService>
        extends AbstractVirt<HttpVirtRunner, T, HttpVirtResponse, HttpVirtRequest> implements HttpVirt {
    /**
     * Message bundle used by the facade's start and stop to build the text for a missing runner or
     * a failed stop.
     */
    private static final MessageSupport messages = MessageSupport.getMessages(SoapUIHttpVirt.class);
    /**
     * Read once per instance; only the value "true" (any case, per Boolean.valueOf) sends
     * regularDispatch down the unsynchronized path, and an absent or other value gives false and
     * serialized dispatch.
     */
    private final Boolean optimizeForPerformance = Boolean
            .valueOf(System.getProperty("soapui.virt.optimizeForPerformance", "false"));
    private final WsdlMockRunContext mockRunContext;
    private final HttpMockDispatcher dispatcher;
    /**
     * Not final because setRequestRouter can replace it; that setter reassigns only this field,
     * while the dispatcher keeps the router it was given in the constructor.
     */
    private RequestRouter requestRouter;
    /**
     * Created by the field initializer, so it exists before the constructor body hands it to
     * mockService.setMockRunner.
     */
    private SoapUIMockRunnerFacade facade = new SoapUIMockRunnerFacade();
    /**
     * One factory is shared by every request wrapper this virt creates; the facade's release stops
     * it.
     */
    private final ThrottledInputStreamFactory throttledInputStreamFactory;

    protected SoapUIHttpVirt(T mockService,ListenerRegistry listenerRegistry) {
        super(mockService,listenerRegistry,log);
        // The throttler receives a method reference to getConstraints rather than a copy of the
        // current constraints.
        this.throttledInputStreamFactory = ThrottledInputStreamFactory.create(new Throttler(this::getConstraints));
        mockService.setMockRunner(facade);
        // This single run context is shared by the dispatcher, operation matching, tunnelRequest
        // and the facade's getMockContext.
        mockRunContext = new WsdlMockRunContext(mockService,
                null);
        this.dispatcher = mockService.createDispatcher(mockRunContext);
        // Proxy callbacks are forwarded to this listener, so route event handlers run before and
        // after each request sent to the live endpoint.
        final EventHandlersMockRunListener routeListener = new EventHandlersMockRunListener();
        SoapMonitorListenerCallBack proxyCallback = new SoapMonitorListenerCallBack();
        proxyCallback.addSoapMonitorListener(new MonitorListenerAdapter() {
            @Override
            public void beforeProxy(WsdlProject project, ServletRequest request,
                                    ServletResponse response, HttpRequest httpRequest) {
                routeListener.beforeRoute(project, request, response, httpRequest);
            }

            @Override
            public void afterProxy(WsdlProject project, ServletRequest request,
                                   ServletResponse response, HttpRequest httpRequest, WsdlMonitorMessageExchange capturedData) {
                routeListener.afterRoute(project, request, response, httpRequest, capturedData);
            }
        });
        // mockService.getMockRunner() returns the facade installed above, and its getMockContext
        // returns mockRunContext, so both of those assignments must come before this line.
        requestRouter = new HttpVirtRequestRouter(proxyCallback,
                mockService.getProject(), mockService.getRouteEndpoint(), mockService.getPath(),
                mockService.getMockRunner().getMockContext());
        dispatcher.setRequestRouter(requestRouter);
    }

    @Override
    public String getRouteEndpoint() {
        return mockService.getRouteEndpoint();
    }

    /**
     * The service and the router both keep the endpoint; updating only the service would leave
     * tunneled requests going to the old endpoint.
     */
    @Override
    public void setRouteEndpoint(String endpoint) {
        mockService.setRouteEndpoint(endpoint);
        requestRouter.setRouteEndpoint(endpoint);
    }

    @Override
    public boolean isRouteUnmatchedOperation() {
        return mockService.isRouteUnmatchedOperation();
    }

    @Override
    public boolean isRouteToLiveOperation() {
        return mockService.isRouteToLiveOperation();
    }

    @Override
    public void setRouteToLiveOperation(boolean routeToLiveOperation) {
        mockService.setRouteToLiveOperation(routeToLiveOperation);
    }

    @Override
    public void setRouteUnmatchedOperation(boolean routeUnmatchedOperation) {
        mockService.setRouteUnmatchedOperation(routeUnmatchedOperation);
    }

    @Override
    public boolean isAddUnmatchedOperation() {
        return mockService.isAddUnmatchedOperation();
    }

    @Override
    public void setAddUnmatchedOperation(boolean addUnmatchedOperation) {
        mockService.setAddUnmatchedOperation(addUnmatchedOperation);
    }

    @Override
    public int getMaxNumberOfRoutedResponses() {
        return mockService.getMaxNumberOfRoutedResponse();
    }

    @Override
    public void setMaxNumberOfRoutedResponses(int maxNumberOfRoutedResponses) {
        mockService.setMaxNumberOfRoutedResponse(maxNumberOfRoutedResponses);
    }

    @Override
    public boolean isRecordedForConditionalMatch() {
        return mockService.isRecordedForConditionalMatch();
    }

    @Override
    public void setRecordedForConditionalMatch(boolean recordedForConditionalMatch) {
        mockService.setRecordedForConditionalMatch(recordedForConditionalMatch);
    }

    @Override
    public HttpVirtRunner getVirtRunner() {
        return virtRunner;
    }

    @Override
    protected MockRunner getMockRunner() {
        return facade;
    }

    @Override
    protected WsdlMockRunContext getMockRunContext() {
        return mockRunContext;
    }

    @Override
    public int getPort() {
        return  mockService.getPort();
    }

    @Override
    public void setPort(int port) {
        mockService.setPort(port);
    }

    @Override
    public boolean isHttpSecure() {
        return mockService.isHttpSecure();
    }

    @Override
    public void setHttpSecure(boolean httpSecure) {
        mockService.setHttpSecure(httpSecure);
    }

    @Override
    public String getPath() {
        return mockService.getPath();
    }

    /**
     * Like setRouteEndpoint, the path is pushed to the router too, which keeps its own copy.
     */
    @Override
    public void setPath(String path) {
        mockService.setPath(path);
        requestRouter.setVirtPath(path);
    }

    public MockDispatcher getDispatcher(){
        return dispatcher;
    }

    /**
     * Copies name, type, path, security, port, route mode, auto-start and description into the
     * remote state. The running flag is false when no runner has been attached, and the null check
     * prevents a NullPointerException before the first start.
     */
    @Override
    public void synchTo(RemoteVirtState virtState) {
        virtState.setTitle(getName());
        virtState.setVirtType(getClass().getSimpleName());
        VirtItemHelper.setPathOn(virtState,getPath());
        VirtItemHelper.setHttpSecureOn(virtState,isHttpSecure());
        VirtItemHelper.setPortOn(virtState,getPort());
        VirtItemHelper.setRouteModeEnabledOn(virtState,isRouteModeEnabled());
        VirtItemHelper.setAutoStartVirt(virtState,getAutoStart());
        virtState.setDescription(getDescription());
        virtState.setRunningAndResetTimerAndCounter(getVirtRunner() != null && getVirtRunner().isRunning());
    }

    /**
     * CORS is stored in the mock service settings under ENABLE_CORS, which setCorsEnabled also
     * writes; it reads as false when unset.
     */
    @Override
    public boolean isCorsEnabled() {
        return mockService.getSettings().getBoolean("ENABLE_CORS",false);
    }

    /**
     * Built fresh on each call from the current port and path, so it reflects later setPort or
     * setPath calls.
     */
    @Override
    public HttpVirtMapping getMapping() {
        return new HttpVirtMapping(getPort(),getPath(), mockService);
    }

    public void setCorsEnabled(boolean enableCors){
        mockService.getSettings().setBoolean("ENABLE_CORS",enableCors);
    }
    @Override
    public boolean isRouteModeEnabled() {
        return mockService.isRouteModeEnabled();
    }

    @Override
    public void setRouteModeEnabled(boolean enableTunnelMode) {
        mockService.setRouteModeEnabled(enableTunnelMode);
    }

    /**
     * Only codes strictly above 200 return true; for example 500 or 404 return true, while 200 or
     * 0 return false.
     */
    @Override
    protected boolean shouldCheckVirtError(VirtError error) {
        if (error.getErrorCode()>200){
            return true;
        }
        return false;
    }

    /**
     * Writes the configured virt error to both the servlet response and the mock result. A null
     * body becomes "", so print and setResponseContent always get text. The result is finished
     * with the transaction-log flag, so it is recorded only when logging is active.
     */
    protected void createErrorResponse(BaseMockResult mockResult) throws IOException {
        VirtError virtError = getConstraints().getVirtError();
        MockRequest mr = mockResult.getMockRequest();
        HttpServletResponse response = mr.getHttpResponse();
        response.setStatus(virtError.getErrorCode());
        String responseContent = virtError.getResponseContent();
        if (responseContent==null) {
            responseContent="";
        }
        response.getWriter().print(responseContent);
        mockResult.setResponseContent(responseContent);
        mockResult.setStatusCode(virtError.getErrorCode());
        mockResult.finish(isTransactionLogEnabled());
    }

    /**
     * The license is checked on every request. Any exception from dispatch is turned into a
     * subclass-built error response with the message "Internal server error". Only if building
     * that response also fails is VirtDispatchException thrown, and it wraps that second failure.
     */
    @Override
    protected HttpVirtResponse regularDispatch(HttpVirtRequest httpVirtRequest) throws VirtDispatchException {
        try {
            boolean proFeaturesEnabled = LicenseCheckUtils.userHasAccessToServiceV();
            return optimizeForPerformance?getHttpVirtResponse(httpVirtRequest, proFeaturesEnabled):getHttpVirtResponseSync(httpVirtRequest, proFeaturesEnabled);
        }catch (Exception e){
            try {
                return createDispatchExceptionErrorResponse(httpVirtRequest,"Internal server error");
            } catch (Exception e2) {
                throw new VirtDispatchException(e2);
            }
        }
    }

    /**
     * Synchronized on this virt instance, so requests taking this path run one at a time per virt.
     */
    protected synchronized HttpVirtResponse getHttpVirtResponseSync(HttpVirtRequest httpVirtRequest, boolean proFeaturesEnabled) throws Exception {
        return getHttpVirtResponse(httpVirtRequest, proFeaturesEnabled);
    }

    /**
     * The request is wrapped with the throttled stream factory once, and the same wrapper goes to
     * the listeners, operation matching and dispatch.
     */
    protected HttpVirtResponse getHttpVirtResponse(HttpVirtRequest httpVirtRequest, boolean proFeaturesEnabled) throws Exception {
        HttpServletRequest multiReadableRequest = new HttpServletRequestWithCachedContent(
                httpVirtRequest.getHttpServletRequest(), throttledInputStreamFactory);
        HttpServletResponse httpServletResponse = httpVirtRequest.getHttpServletResponse();
        MockResult mockResult = informListenersOnMockRequest(multiReadableRequest, httpServletResponse);
        // A result from a listener skips the path check and all dispatching below.
        if (mockResult == null) {
            // Prefix check on path info. With path "/api", "/api/users" passes, "/other" or a null
            // path info gets 404, and "/apiv2" also passes because startsWith is a plain string
            // prefix test. A null virt path skips the check.
            if (getPath()!=null && (multiReadableRequest.getPathInfo()==null || !multiReadableRequest.getPathInfo().startsWith(getPath()))){
                httpServletResponse.setStatus(404);
                return null;
            }
            boolean canAnswerLocally = mockService.hasMatchingOperation(multiReadableRequest, mockRunContext);
            // Traffic goes to the live endpoint only when all four conditions hold. In route mode
            // with no matching operation but routing of unmatched operations off, the request
            // still goes to local dispatch. The lambda defers tunnelRequest until the dispatcher
            // calls it.
            if (proFeaturesEnabled && isRouteModeEnabled() && !canAnswerLocally && isRouteUnmatchedOperation()) {
                mockResult = dispatcher.dispatchCustomRequest(multiReadableRequest,
                        httpServletResponse,
                        () -> tunnelRequest(multiReadableRequest, httpServletResponse));
                // The routed result can be recorded as a new mock operation.
                // addMockOperationFromResult may return null, in which case the result is not
                // linked to any operation.
                if (isAddUnmatchedOperation()) {
                    MockOperation mockOperation = mockService.addMockOperationFromResult(mockResult);
                    if (mockOperation != null) {
                        mockOperation.setMockResultRoutedOperation(mockResult);
                    }
                }
            } else {
                mockResult = dispatcher.dispatchRequest(multiReadableRequest, httpServletResponse);
            }
        }
        // Listener, routed and local results are all finished the same way. A null result returns
        // null and leaves the servlet response as it was written.
        if (mockResult != null) {
            mockResult.finish(isTransactionLogEnabled());
            return new SoapUIHttpVirtResponse(httpVirtRequest, mockResult);
        }
        return null;
    }

    /**
     * Both conditions are needed: a log that is enabled with a max of 0 results gives false. The
     * method reads virtRunner, so it needs a runner to be attached.
     */
    protected boolean isTransactionLogEnabled() {
        TransactionLog<?> txLog = virtRunner.getTransactionLog();
        if (txLog.isEnabled() && txLog.getMaxResults() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a mock request and result from the servlet pair, then lets the router forward it and
     * fill the result. Any failure is wrapped in DispatchException so it reaches the dispatcher as
     * a dispatch error.
     */
    protected MockResult tunnelRequest(HttpServletRequest request, HttpServletResponse response)
            throws DispatchException {
        try {
            MockRequest mockRequest = mockService.createMockRequest(request, response, mockRunContext);
            MockResult mockResult = mockService.createMockResult(mockRequest);
            requestRouter.routeMockRequest(mockRequest, mockResult);
            return mockResult;
        }catch (Exception e) {
            throw new DispatchException(e);
        }
    }

    /**
     * Subclasses build the response returned when regularDispatch catches an exception; s is the
     * message to send.
     */
    abstract HttpVirtResponse createDispatchExceptionErrorResponse(HttpVirtRequest httpVirtRequest, String s) throws Exception;

    protected void setRequestRouter(RequestRouter requestRouter) {
        this.requestRouter = requestRouter;
    }

    /**
     * Listeners are asked in order, and the first non-null result wins, so later listeners are not
     * called. A listener that throws is logged and the next one is tried.
     */
    private MockResult informListenersOnMockRequest(HttpServletRequest httpServletRequest,
                                                    HttpServletResponse httpServletResponse) {

        for (MockRunListener mockRunListener : getMockRunListeners()) {
            try {
                MockResult mockResult = mockRunListener.onMockRequest(facade, httpServletRequest, httpServletResponse);
                if (mockResult != null) {
                    return mockResult;
                }
            } catch (Throwable e) {
                log.error("Error invoking MockRunListener.onMockRequest", e);
            }
        }
        return null;
    }

    /**
     * Registry listeners come first, then the service's own listeners not already present by
     * equals, so registry listeners take precedence in informListenersOnMockRequest.
     */
    protected MockRunListener[] getMockRunListeners() {
        List<MockRunListener> result = listenerRegistry.getListeners(MockRunListener.class);
        for (MockRunListener mockRunListener : ((AbstractHttpMockService) getGenericMockService()).getMockRunListeners()) {
            if (!result.contains(mockRunListener)) {
                result.add(mockRunListener);
            }
        }
        return result.toArray(new MockRunListener[result.size()]);
    }

    /**
     * Listeners are notified after the superclass start, and one listener's failure is logged
     * without stopping the rest.
     */
    @Override
    public void onStart(HttpVirtRunner runner) {
        super.onStart(runner);
        for (MockRunListener mockRunListener : getMockRunListeners()) {
            try {
                mockRunListener.onMockRunnerStart(getMockRunner());
            } catch (Throwable e) {
                log.error("Error invoking MockRunListener on virtual service start", e);
            }
        }
    }

    /**
     * Dispatcher results are cleared before listeners are notified; each notification failure is
     * only logged.
     */
    @Override
    public void onStop() {
        super.onStop();
        dispatcher.clearResults();
        for (MockRunListener mockRunListener : getMockRunListeners()) {
            try {
                mockRunListener.onMockRunnerStop(getMockRunner());
            } catch (Throwable e) {
                log.error("Error invoking MockRunListener on virtual service stop", e);
            }
        }
    }

    /**
     * Installed as the mock service's runner, so soapUI calls land here. Start and stop go through
     * the ReadyApiVirtRunner registered for the project, keyed by service name, and result queries
     * read the virt runner's transaction log.
     */
    private class SoapUIMockRunnerFacade implements MockRunner<MockRequest, MockResponse>, MockDispatcher {

        /**
         * No-op when already running; throws if no runner is registered for the project.
         */
        public void start() throws Exception {
            if (!isRunning()) {
                ReadyApiVirtRunner virtRunner =
                        VirtRunnerRegistry.getRunnerFor(mockService.getProject());
                if (virtRunner==null) {
                    throw new Exception(messages.get("SoapUIHttpVirt.Start.NotFound","virtual service","virtual service"));
                }
                virtRunner.run(mockService.getName());
            }
        }

        /**
         * Unlike start, a missing runner or a failed stop is only logged, and nothing is thrown to
         * the caller.
         */
        @Override
        public void stop() {
            if (isRunning()) {
                ReadyApiVirtRunner virtRunner =
                        VirtRunnerRegistry.getRunnerFor(mockService.getProject());
                if (virtRunner==null) {
                    if (log.isWarnEnabled()) {
                        log.warn(messages.get("SoapUIHttpVirt.Stop.NotFound", "virtual service", "virtual service"));
                    }
                }else {
                    try {
                        virtRunner.stop(mockService.getName());
                    } catch (Exception e) {
                        log.error(messages.get("SoapUIHttpVirt.Stop.ErrorStop", "virtual service", e.getMessage()));
                    }
                }
            }

        }

        public boolean isRunning() {
            return SoapUIHttpVirt.this.isRunning();
        }

        @Override
        public MockRunContext getMockContext() {
            return mockRunContext;
        }

        @Override
        public MockResult dispatchRequest(HttpServletRequest httpServletRequest,
                                          HttpServletResponse httpServletResponse) throws DispatchException {
            return dispatcher.dispatchRequest(httpServletRequest, httpServletResponse);
        }

        /**
         * Unwraps the servlet pair from the mock request, so the mockResponse argument is not
         * used.
         */
        @Override
        public MockResult<MockRequest, MockResponse> dispatchRequest(MockRequest mockRequest,
                                                                     MockResponse mockResponse) throws DispatchException {
            return dispatchRequest(mockRequest.getHttpRequest(), mockRequest.getHttpResponse());
        }

        @Override
        public int getMockResultCount() {
            return virtRunner.getTransactionLog().getResultCount();
        }

        /**
         * Only a transaction holding exactly one exchange whose response is a
         * SoapUIHttpVirtResponse yields a result. Any other count is logged, and both that case
         * and other response types return null.
         */
        @Override
        public MockResult getMockResultAt(int index) {

                List<MessageExchange> transactions = virtRunner.getTransactionLog()
                        .getResultAt(index);
            if (transactions.size() == 1) {
                com.eviware.soapui.model.iface.Response response = transactions.get(0).getResponse();
                if (response instanceof SoapUIHttpVirtResponse) {
                    SoapUIHttpVirtResponse soapUIHttpVirtResponse = (SoapUIHttpVirtResponse) response;
                    return soapUIHttpVirtResponse.getMockResult();
                }

            } else {
                log.error("Found {} messages in transaction, this is not an HTTP Message Exchange.", transactions.size());
            }

            return null;
        }

        @Override
        public void setLogEnabled(boolean logEnabled) {
            virtRunner.getTransactionLog().setEnabled(logEnabled);
        }

        @Override
        public void clearResults() {
            virtRunner.getTransactionLog().clearResults();
        }

        /**
         * The limit is not applied here; isTransactionLogEnabled reads it from the transaction
         * log's own max results.
         */
        @Override
        public void setMaxResults(long maxNumberOfResults) {
            //ignore
        }

        /**
         * Stops the throttled stream factory shared by all request wrappers of this virt.
         */
        @Override
        public void release() {
            throttledInputStreamFactory.stop();
        }
    }

    private static final Logger log = LoggerFactory.getLogger(SoapUIHttpVirt.class);
}
