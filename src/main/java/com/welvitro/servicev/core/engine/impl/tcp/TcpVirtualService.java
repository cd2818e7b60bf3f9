/*
 * Serves a TCP virtual service. Each incoming request's bytes are matched to a mock operation. A
 * matched operation is answered by its OnRequest script result, by its dispatched responses
 * written to the client session, or by forwarding the bytes to the target socket through the
 * connection manager. Unmatched requests are forwarded only in route mode, and the operation may
 * be recorded too; otherwise an error is logged. Routed replies pass through handleTcpResponse,
 * which stores them on the operation or wraps them in a detached response. Both paths end in
 * afterRequest, which records the result, runs the AfterRequest script and posts a response event.
 */
package com.welvitro.servicev.core.engine.impl.tcp;

import com.eviware.soapui.config.CustomOperationConfig;
import com.eviware.soapui.config.CustomResponseConfig;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.eviware.soapui.support.scripting.ScriptException;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.engine.impl.AbstractVirt;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.TcpVirtDecoder;
import com.welvitro.servicev.core.engine.impl.tcp.handlers.TcpUtils;
import com.welvitro.servicev.core.engine.impl.tcp.handlers.TcpVirtToServerConnectionManager;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.TcpVirt;
import com.welvitro.servicev.core.model.VirtDispatchException;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockDispatcher;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockOperation;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockRequest;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockResponse;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockResult;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtRequest;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtResponse;
import com.welvitro.servicev.event.tcp.SvpOnTcpVirtRequestMessage;
import com.welvitro.servicev.event.tcp.SvpOnTcpVirtResponseMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link TcpVirt}. Handles TCP requests received from clients, answering them with virtualized
 * responses or routing them to the target socket, and handles the responses routed back from it.
 */
public class TcpVirtualService extends AbstractVirt<TcpVirtRunner, TcpVirtMockService, TcpVirtResponse,
        TcpVirtRequest> implements TcpVirt {
    /**
     * Supplies the log and error texts that the handlers below look up by key.
     */
    private static final MessageSupport messages = MessageSupport.getMessages(TcpVirtualService.class);

    /**
     * Returned by getDefaultStartingPort as the starting port for this kind of virt.
     */
    public final static int DEFAULT_PORT = 9897;

    private static final Logger log = LoggerFactory.getLogger(TcpVirtualService.class);

    /**
     * Registered as the mock runner on both service objects in the constructor. Its result count
     * and log switch go to the virt runner's transaction log, while result limits and clearing
     * also reach the dispatcher.
     */
    private final TcpMockRunner runner = new TcpMockRunner();
    private TcpVirtMockService tcpVirtMockService;
    /**
     * Shared context built once in the constructor and used by afterRequest and the AfterRequest
     * script. Each incoming request instead gets its own context from makeTcpRequest.
     */
    private final WsdlMockRunContext mockRunContext;
    /**
     * Created from the mock service with the shared context; clearResults and setMaxResults on the
     * runner act on it.
     */
    private TcpMockDispatcher dispatcher;

    /**
     * Adapter that reports the enclosing service's running state and forwards transaction-log
     * settings; start and stop have no work to do here.
     */
    private class TcpMockRunner implements MockRunner<TcpMockRequest, TcpMockResponse> {
        public void start() throws Exception {
        }

        public void stop() {
        }

        public boolean isRunning() {
            return TcpVirtualService.this.isRunning();
        }

        @Override
        public MockRunContext getMockContext() {
            return mockRunContext;
        }

        @Override
        public MockResult<TcpMockRequest, TcpMockResponse> dispatchRequest(TcpMockRequest request, TcpMockResponse response) throws DispatchException {
            return null;
        }

        public int getMockResultCount() {
            return virtRunner.getTransactionLog().getResultCount();
        }

        @Override
        public TcpMockResult getMockResultAt(int index) {
            return null;
        }

        public void setLogEnabled(boolean logEnabled) {
            virtRunner.getTransactionLog().setEnabled(logEnabled);
        }

        /**
         * Clears both the transaction log and the dispatcher so their recorded results stay in
         * step.
         */
        public void clearResults() {
            virtRunner.getTransactionLog().clearResults();
            dispatcher.clearResults();
        }

        public void setMaxResults(long maxNumberOfResults) {
            dispatcher.setMaxResults(maxNumberOfResults);
        }

        public void release() {
            stop();
        }
    }

    /**
     * Order matters: mockRunContext must exist before createDispatcher receives it. The runner
     * field is already initialised before this body runs, so it can be registered at the end.
     */
    public TcpVirtualService(TcpVirtMockService tcpVirtMockService, ListenerRegistry listenerRegistry) {
        super(tcpVirtMockService, listenerRegistry, log);

        this.tcpVirtMockService = tcpVirtMockService;
        this.mockRunContext = new WsdlMockRunContext(getGenericMockService(), null);
        this.dispatcher = mockService.createDispatcher(mockRunContext);

        mockService.setMockRunner(runner);
        tcpVirtMockService.setMockRunner(runner);
    }

    @Override
    protected MockRunner getMockRunner() {
        return runner;
    }

    @Override
    protected WsdlMockRunContext getMockRunContext() {
        return mockRunContext;
    }

    @Override
    protected TcpVirtResponse errorDispatch(VirtContext context, TcpVirtRequest request) throws Exception {
        return null;
    }

    @Override
    protected TcpVirtResponse regularDispatch(TcpVirtRequest virtRequest) throws VirtDispatchException {
        return null;
    }

    @Override
    public void setPort(int port) {
        tcpVirtMockService.setPort(port);
    }

    @Override
    public int getPort() {
        return tcpVirtMockService.getPort();
    }

    @Override
    public int getDefaultStartingPort() {
        return DEFAULT_PORT;
    }

    /**
     * Copies the current settings into the remote state object. The running flag is false when no
     * virt runner is set.
     */
    @Override
    public void synchTo(RemoteVirtState virtItem) {
        virtItem.setTitle(getName());
        virtItem.setVirtType(getClass().getSimpleName());
        virtItem.setDescription(getDescription());
        virtItem.setRunningAndResetTimerAndCounter(getVirtRunner() != null && getVirtRunner().isRunning());
        VirtItemHelper.setAutoStartVirt(virtItem, getAutoStart());
        VirtItemHelper.setPortOn(virtItem, getPort());
        VirtItemHelper.setRouteModeEnabledOn(virtItem, isRouteModeEnabled());
        VirtItemHelper.setTargetTcpSocket(virtItem, getTargetSocket());
        VirtItemHelper.setTcpSecureOn(virtItem, isUseSSL());
    }

    public boolean isRouteModeEnabled() {
        return mockService.isRouteModeEnabled();
    }

    public void setRouteModeEnabled(boolean routing) {
        mockService.setRouteModeEnabled(routing);
    }

    public boolean isRouteUnmatchedOperation() {
        return mockService.isRouteUnmatchedOperation();
    }

    public void setRouteUnmatchedOperation(boolean routeUnmatched) {
        mockService.setRouteUnmatchedOperation(routeUnmatched);
    }

    public boolean isAddUnmatchedOperation() {
        return mockService.isAddUnmatchedOperation();
    }

    public void setAddUnmatchedOperation(boolean addUnmatchedOperation) {
        mockService.setAddUnmatchedOperation(addUnmatchedOperation);
    }

    public boolean isUseSSL() {
        return mockService.isUseSSL();
    }

    public void setUseSSL(boolean useSSL) {
        mockService.setUseSSL(useSSL);
    }


    public String getTargetSocket() {
        return mockService.getTargetSocket();
    }

    public void setTargetSocket(String targetSocket) {
        mockService.setTargetSocket(targetSocket);
    }

    public TcpVirtDecoder getRequestDelimiterStrategy() {
        return tcpVirtMockService.getRequestDelimiterStrategy();
    }

    public void setRequestDelimiterStrategy(TcpVirtDecoder requestDelimiterStrategy) {
        tcpVirtMockService.setRequestDelimiterStrategy(requestDelimiterStrategy);
    }

    public TcpVirtDecoder getResponseDelimiterStrategy() {
        return tcpVirtMockService.getResponseDelimiterStrategy();
    }

    public void setResponseDelimiterStrategy(TcpVirtDecoder responseDelimiterStrategy) {
        tcpVirtMockService.setResponseDelimiterStrategy(responseDelimiterStrategy);
    }

    /**
     * Creates and returns an operation for the given request bytes, named by TcpUtils. Routing and
     * saving routed responses are switched on so that a routed reply to a matching request can
     * later be stored on it by handleTcpResponse.
     */
    public TcpMockOperation addTcpOperation(final byte[] requestData) {
        final TcpMockOperation newOperation = mockService.createNewMockOperation(TcpUtils.createNameForOperation(getGenericMockService()));
        newOperation.setRouteEnabled(true);
        newOperation.setSaveRoutedResponse(true);
        newOperation.setBinaryData(requestData);
        return newOperation;
    }

    /**
     * Posts the request event first, then chooses one outcome: script result, dispatched
     * responses, routing, or an error. No exception escapes; failures are logged. afterRequest
     * runs from the finally block only when a response was produced locally. Routed requests leave
     * response null, so their reply is not recorded here.
     */
    public void handleTcpRequest(byte[] requestData, IoSession session, TcpVirtToServerConnectionManager connector) {
        final Optional<TcpMockOperation> operation = mockService.findOperation(requestData);

        EventBus.getEventBus().postAsync(new SvpOnTcpVirtRequestMessage(virtRunner, new TcpVirtRequest(requestData)));

        TcpMockResponse response = null;
        try {
            if (operation.isPresent()) {
                log.debug(messages.get("TcpVirtualService.ExistingOperationFound"), operation.get().getName());
                final TcpMockRequest mockRequest = makeTcpRequest(requestData);
                // The request context is built by makeTcpRequest, so the cast is to the type it
                // creates. Property expansion of the responses uses this per-request context.
                final WsdlMockRunContext context = (WsdlMockRunContext) mockRequest.getContext();
                final TcpMockOperation tcpMockOperation = operation.get();

                try {
                    // If the OnRequest script returns a TcpMockResult, that response is written at
                    // once and the operation is not dispatched or routed.
                    final Object scriptResult = mockService.runOnRequestScript(context, mockRequest);
                    if (scriptResult instanceof TcpMockResult) {
                        TcpMockResult tcpMockResult = (TcpMockResult) scriptResult;
                        response = tcpMockResult.getMockResponse();
                        // The script response is expanded and framed like a dispatched one. The
                        // return still passes through finally, so afterRequest records it.
                        session.write(IoBuffer.wrap(encodeResponse(response, context)));
                        return;
                    }
                } catch (ScriptException e) {
                    // A failing script is logged but does not stop the request; dispatch or
                    // routing continues as if the script returned nothing.
                    Logging.logError(e.getCause(), e.getMessage());
                } catch (Exception e) {
                    log.info(messages.get("TcpVirtualService.RunningScript.Error"), e);
                }

                // Routing needs both global route mode and the operation's own decision. Otherwise
                // the operation answers from its stored responses.
                if (!operationShouldRoute(tcpMockOperation, mockRequest)) {
                    log.debug(messages.get("TcpVirtualService.ReturnVirtualizedResponses"));
                    // Dispatch may yield several responses. Each is expanded and framed on its own
                    // and written in list order to the same session.
                    final List<TcpMockResponse> responses = tcpMockOperation.dispatchRequest(mockRequest);
                    for (TcpMockResponse selectedResponse : responses) {
                        session.write(IoBuffer.wrap(encodeResponse(selectedResponse, context)));
                    }
                    // only the first of the dispatched responses is recorded
                    if (CollectionUtils.isNotEmpty(responses)) {
                        response = responses.get(0);
                    }
                    // The finally block still runs. With an empty list nothing is written and
                    // afterRequest is skipped.
                    return;
                }
                // The raw request bytes are forwarded without request framing, keyed by the client
                // session id, and no reply is written here.
                log.debug(messages.get("TcpVirtualService.RoutingRequest"), getTargetSocket());
                // send to remote
                connector.sendRequestToRemoteSocket(session.getId(), requestData);
            } else {
                // Recording takes precedence over plain routing, and both need route mode. For
                // example, route mode on, add-unmatched off and route-unmatched on forwards the
                // bytes without creating an operation. With route mode off, the else branch runs.
                if (isRouteModeEnabled() && isAddUnmatchedOperation()) {
                    log.debug(messages.get("TcpVirtualService.RouteAndRecord"),
                            getTargetSocket());
                    addTcpOperation(requestData);
                    connector.sendRequestToRemoteSocket(session.getId(), requestData);
                } else if (isRouteModeEnabled() && isRouteUnmatchedOperation()) {
                    log.debug(messages.get("TcpVirtualService.RouteUnmatched"),
                            getTargetSocket());
                    connector.sendRequestToRemoteSocket(session.getId(), requestData);
                } else {
                    // Caught by the outer catch and only logged, so the client receives no bytes
                    // for this request.
                    throw new Exception(messages.get("TcpVirtualService.RequestIsNotVirtualized"));
                }
            }
        } catch (Exception e) {
            Logging.logError(e, messages.get("TcpVirtualService.UnexpectedError"));
        } finally {
            if (response != null) {
                afterRequest(requestData, response);
            }
        }
    }

    /**
     * Records a reply that came back for routed request bytes. It is saved as a new response on
     * the matching operation only when that operation saves routed responses and has no identical
     * response yet. For example, a second identical reply becomes a detached response instead of a
     * duplicate entry. Unmatched requests always get a detached response.
     */
    public void handleTcpResponse(byte[] requestData, byte[] responseData) {
        TcpMockResponse response = null;
        final Optional<TcpMockOperation> operation = mockService.findOperation(requestData);
        if (operation.isPresent()) {
            final TcpMockOperation tcpMockOperation = operation.get();
            if (tcpMockOperation.isSaveRoutedResponse() && !mockService.responseAlreadyExists(tcpMockOperation, responseData)) {
                final String responseName = TcpUtils.createNameForResponse(tcpMockOperation);
                response = (TcpMockResponse) tcpMockOperation.addNewMockResponse(responseName);
                response.setBinaryData(responseData);
            } else {
                response = createDetachedResponse(requestData, responseData);
            }
        } else {
            response = createDetachedResponse(requestData, responseData);
        }
        if (response != null) {
            afterRequest(requestData, response);
        }
    }

    /**
     * Expands property expressions using the per-request context, then frames the result with the
     * response delimiter strategy.
     */
    private byte[] encodeResponse(TcpMockResponse response, WsdlMockRunContext context) {
        return getResponseDelimiterStrategy().encodeMessage(expandMessage(context, response.getBinaryData()));
    }

    /**
     * Same framing as the private overload, but the expansion runs without a mock context.
     */
    public byte[] encodeResponse(byte[] response) {
        return getResponseDelimiterStrategy().encodeMessage(expandMessage(response));
    }

    /**
     * The payload is decoded as UTF-8 text for expansion and re-encoded. Byte sequences that are
     * not valid UTF-8 become replacement characters in the output.
     */
    private byte[] expandMessage(byte[] message) {
        return PropertyExpander.expandProperties(new String(message, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
    }

    private byte[] expandMessage(WsdlMockRunContext context, byte[] message) {
        return PropertyExpander.expandProperties(context, new String(message, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Frames request bytes with the request delimiter strategy only; unlike responses, no property
     * expansion is applied.
     */
    public byte[] encodeRequest(byte[] request) {
        return getRequestDelimiterStrategy().encodeMessage(request);
    }

    /**
     * Short-circuits, so the operation's shouldRoute is not consulted when route mode is off.
     * Exceptions from it propagate to handleTcpRequest's outer catch.
     */
    private boolean operationShouldRoute(TcpMockOperation operation, TcpMockRequest mockRequest) throws Exception {
        if (isRouteModeEnabled() && operation.shouldRoute(mockRequest)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a throwaway operation and response from fresh configs so a reply can be logged and
     * scripted without a stored match. The operation gets the request bytes and a generated name;
     * the response gets the reply bytes.
     */
    protected TcpMockResponse createDetachedResponse(byte[] requestData, byte[] responseData) {
        // the operation is not added to the mock service
        final TcpMockOperation detachedMockOperation = new TcpMockOperation((CustomOperationConfig) CustomOperationConfig.Factory.newInstance(),
                TcpUtils.createNameForOperation(getGenericMockService()),
                getGenericMockService());
        detachedMockOperation.setBinaryData(requestData);
        final TcpMockResponse response = new TcpMockResponse((CustomResponseConfig) CustomResponseConfig.Factory.newInstance(),
                detachedMockOperation);
        response.setName(TcpUtils.createNameForResponse(detachedMockOperation));
        response.setBinaryData(responseData);
        return response;
    }

    /**
     * Gives each request a fresh context on the mock service, so values set by one request's
     * script do not leak into the shared context.
     */
    private TcpMockRequest makeTcpRequest(final byte[] requestData) {
        final WsdlMockRunContext context = new WsdlMockRunContext(mockService, null);
        return new TcpMockRequest(new TcpVirtRequest(requestData), context);
    }

    /**
     * Wraps the bytes and response in a result stamped with the current time, using the shared
     * context. It is set as the operation's last result only when that operation is in the
     * service's list, which excludes detached ones. The response event is posted only if the
     * AfterRequest script completes without throwing.
     */
    private void afterRequest(byte[] requestData, TcpMockResponse response) {
        final TcpVirtRequest request = new TcpVirtRequest(requestData);
        final TcpMockResult mockResult = new TcpMockResult(new TcpMockRequest(request, mockRunContext), response, System.currentTimeMillis(), 0);
        // add to TcpMockOperation operations only if it's existing operation
        final TcpMockOperation tcpMockOperation = (TcpMockOperation) response.getMockOperation();
        if (tcpMockOperation != null && tcpVirtMockService.getMockOperationList().contains(tcpMockOperation)) {
            tcpMockOperation.setLastMockResult(mockResult);
        }

        try {
            mockService.runAfterRequestScript(mockRunContext, mockResult);
            EventBus.getEventBus().postAsync(new SvpOnTcpVirtResponseMessage(virtRunner, mockResult));
        } catch (ScriptException e) {
            Logging.logError(e.getCause(), e.getMessage());
        } catch (Exception e) {
            log.info(messages.get("TcpVirtualService.AfterRequestScript.Error"), e);
        }
    }
}
