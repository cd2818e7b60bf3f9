/*
 * Adapts a SoapUI MockService so the virtualization engine can serve HTTP requests with it. For
 * each request, dispatch checks the service's VirtError constraint against the time since the
 * runner last started. It then either takes the regular path through mock-run listeners and the
 * service's dispatcher, or lets a subclass build an error reply via errorDispach. One
 * WsdlMockRunContext and one inner MockRunner facade are shared by requests, scripts and
 * listeners, and the facade reads results from the HttpVirtRunner that onStart stores.
 */
package com.welvitro.servicev.engine.impl.soapui;

import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.impl.support.AbstractMockService;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.mock.MockDispatcher;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.mock.MockRunListener;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.ready.virt.constraints.error.VirtError;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.VirtDispatchException;
import com.welvitro.servicev.core.model.VirtRequest;
import com.welvitro.servicev.model.http.HttpVirt;
import com.welvitro.servicev.model.http.HttpVirtRequest;
import com.welvitro.servicev.model.http.HttpVirtResponse;
import com.welvitro.servicev.model.http.impl.HttpVirtRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SoapUIHttpVirt<T extends MockService> implements HttpVirt {

    /**
     * Built once in the constructor; dispatch publishes it on every VirtContext under the key
     * MockRunContext, and the start and stop scripts and the facade use this same instance.
     */
    @JsonIgnore
    private final WsdlMockRunContext mockRunContext;

    @JsonIgnore
    private T mockService;
    /**
     * Created lazily by the first regular dispatch and then kept, so it stays bound to the run
     * context passed on that first call.
     */
    @JsonIgnore
    private MockDispatcher dispatcher;

    private boolean isRunning;
    /**
     * Null until onStart supplies it; the facade's transaction-log methods depend on it being set.
     */
    private HttpVirtRunner virtRunner;
    /**
     * Installed on the service in the constructor and passed to scripts and listeners, so they all
     * see one runner.
     */
    private SoapUIMockRunnerFacade facade = new SoapUIMockRunnerFacade();
    private static final Logger log = LoggerFactory.getLogger(SoapUIHttpVirt.class);

    protected SoapUIHttpVirt(T mockService) {
        this.mockService = mockService;

        // Only AbstractMockService subclasses are given the facade as their runner; other
        // MockService types are not.
        if (mockService instanceof AbstractMockService) {
            ((AbstractMockService) mockService).setMockRunner(facade);
        }

        // re-use mockrun-context between multiple calls!
        mockRunContext = new WsdlMockRunContext(getMockService(), null);
    }

    public T getMockService() {
        return mockService;
    }

    public VirtRunner getVirtRunner() {
        return virtRunner;
    }

    @Override
    public List<TestAssertion> getAssertions() {
        // Service-level assertions come first, then those of each operation; operations that are
        // not AbstractMockOperation contribute none.
        List<TestAssertion> list = new ArrayList<TestAssertion>();
        list.addAll(mockService.getAssertionList());
        for (MockOperation operation : mockService.getMockOperationList()) {
            if (operation instanceof AbstractMockOperation) {
                list.addAll(((AbstractMockOperation) operation).getAssertionList());
            }
        }

        return list;
    }

    @Override
    public String getName() {
        return mockService.getName();
    }

    @Override
    public String getDescription() {
        return mockService.getDescription();
    }

    @Override
    public String getVirtID() {
        return mockService.getId();
    }

    @Override
    public int getPort() {
        return mockService.getPort();
    }

    @Override
    public void setPort(int port) {
        mockService.setPort(port);
    }

    @Override
    public String getPath() {
        return mockService.getPath();
    }

    @Override
    public HttpVirtResponse dispatch(VirtContext virtContext, VirtRequest virtRequest) throws VirtDispatchException {
        // Stored before branching so regularDispach finds the shared context instead of making its
        // own.
        virtContext.setProperty("MockRunContext", mockRunContext);

        HttpVirtResponse returnVal;

        if (virtRequest instanceof HttpVirtRequest) {
            if (shouldDispatchRegularMessage(virtContext)) {
                returnVal = regularDispach(virtContext, (HttpVirtRequest) virtRequest);
            } else {
                try {
                    returnVal = errorDispach(virtContext, (HttpVirtRequest) virtRequest);
                } catch (Exception e) {
                    throw new VirtDispatchException(e);
                }
            }
        } else {
            // Only HttpVirtRequest is handled; any other request type fails with an unchecked
            // exception rather than a VirtDispatchException.
            throw new UnsupportedOperationException("Cannot handle request of type " + virtRequest.getClass().getName());
        }

        return returnVal;
    }

    protected abstract HttpVirtResponse errorDispach(VirtContext virtContext, HttpVirtRequest virtRequest) throws Exception;


    /**
     * Writes the configured error code and body straight to the servlet response behind the
     * result's mock request, not through the MockResponse attached to the result.
     */
    protected void createErrorResponse(MockResult result) throws IOException {
        VirtError error = getConstraints().getVirtError();

        HttpServletResponse response = result.getMockRequest().getHttpResponse();

        response.setStatus(error.getErrorCode());
        response.getWriter().print(error.getResponseContent());

    }


    private boolean shouldDispatchRegularMessage(VirtContext virtContext) {
        VirtError virtError = getConstraints().getVirtError();
        // An error code of 200, or a negative start time or duration, switches the error window
        // off, so every request takes the regular path.
        if (virtError.getErrorCode() == 200 || virtError.getStartTime() < 0 || virtError.getDuration() < 0) {
            log.debug("Should dispatch regular result");
            return true;
        }

        // Precondition: the context passed to dispatch must be a VirtRunner, or this cast throws
        // ClassCastException.
        VirtRunner vr = (VirtRunner) virtContext;
        // Elapsed time since the runner's last start, truncated to whole seconds, so 12.9 s counts
        // as 12.
        int runTimeInSeconds = (int) ((System.currentTimeMillis() - vr.getLastStartedTime()) / 1000);
        int errorEndTime = virtError.getStartTime() + virtError.getDuration();

        // With start time 10 and duration 5, errorEndTime is 15: at 8 s the request is regular,
        // from 10 to 15 s it gets the error, and at 16 s it is regular again unless the error is
        // endless, in which case errors continue.
        if ((runTimeInSeconds < virtError.getStartTime()) || (runTimeInSeconds > errorEndTime && !virtError.getEndless())) {
            log.debug("Should dispatch regular result");
            return true;
        }

        log.debug("Should dispatch error result");
        log.debug("Running time" + runTimeInSeconds + " Error response activation Time" + virtError.getStartTime());
        log.debug("Error response end time" + errorEndTime + " Error response endless" + virtError.getEndless());
        return false;
    }

    private HttpVirtResponse regularDispach(VirtContext virtContext, HttpVirtRequest virtRequest) throws VirtDispatchException {
        // Normally dispatch has just stored the shared context here; the fallback creates and
        // stores a new one only if that property is missing.
        WsdlMockRunContext mockRunContext = (WsdlMockRunContext) virtContext.getProperty("MockRunContext");
        if (mockRunContext == null) {
            mockRunContext = new WsdlMockRunContext(getMockService(), null);
            virtContext.setProperty("MockRunContext", mockRunContext);
        }

        // Locking on this means concurrent first requests create only one dispatcher.
        synchronized (this) {
            if (dispatcher == null) {
                dispatcher = getMockService().createDispatcher(mockRunContext);
            }
        }

        try {
            simulateDelay();
            HttpServletRequest request = virtRequest.getHttpServletRequest();
            HttpServletResponse response = virtRequest.getHttpServletResponse();
            MockResult result = null;
            // Each listener may answer the request itself; the first non-null result wins, later
            // listeners are skipped, and the dispatcher is used only when all of them return null.
            for (MockRunListener listener : getMockService().getMockRunListeners()) {
                result = listener.onMockRequest(facade, request, response);
                if (result != null) {
                    break;
                }
            }

            if (result == null) {
                result = dispatcher.dispatchRequest(request, response);
            }

            return new SoapUIHttpVirtResponse(virtRequest, result);
        } catch (DispatchException e) {
            throw new VirtDispatchException(e);
        }
    }

    public void simulateDelay() {
        // The delay is the sum of latency and minimum application delay: 200 and 50 give a 250 ms
        // sleep, and a total of zero or less skips sleeping.
        long latency = getConstraints().getLatency() + getConstraints().getMinApplicationDelay();
        if (latency > 0) {
            try {
                Thread.sleep(latency);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public VirtConstraints getConstraints() {
        return mockService.getConstraints();
    }

    public MockRunContext getMockContext() {
        return mockRunContext;
    }

    @Override
    public void onStart(HttpVirtRunner httpVirtRunner) {
        this.virtRunner = httpVirtRunner;
        isRunning = true;

        try {
            // A failing start script is logged and does not stop the listeners from being
            // notified.
            getMockService().runStartScript(mockRunContext, facade);
        } catch (Exception e) {
            log.error("Error calling startScript", e);
        }

        for (MockRunListener listener : getMockService().getMockRunListeners()) {
            listener.onMockRunnerStart(facade);
        }
    }

    @Override
    public void onStop() {
        isRunning = false;

        // Shutdown reverses the order of onStart: listeners are told first, then the stop script
        // runs, and its failures are only logged.
        for (MockRunListener listener : getMockService().getMockRunListeners()) {
            listener.onMockRunnerStop(facade);
        }

        try {
            getMockService().runStopScript(mockRunContext, facade);
        } catch (Exception e) {
            log.error("Error calling stopScript", e);
        }
    }

    /**
     * MockRunner view handed to SoapUI scripts and listeners; start, stop, setMaxResults and
     * release do nothing, while result and log queries go to the runner's transaction log.
     */
    private class SoapUIMockRunnerFacade implements MockRunner {

        public SoapUIMockRunnerFacade() {
            super();
        }

        @Override
        public void start() throws Exception {
        }

        @Override
        public void stop() {
        }

        @Override
        public boolean isRunning() {
            return isRunning;
        }

        @Override
        public MockRunContext getMockContext() {
            return mockRunContext;
        }

        @Override
        public MessageExchange getMessageExchangeByTimestamp(long timestamp) {
            // Linear scan of the transaction log that returns the first exchange with exactly this
            // timestamp, or null if none matches.
            for (MessageExchange messageExchange : virtRunner.getTransactionLog().getTransactions()) {
                if (messageExchange.getTimestamp() == timestamp) {
                    return messageExchange;
                }
            }

            return null;
        }

        @Override
        public MockResult dispatchRequest(HttpServletRequest request, HttpServletResponse response) throws DispatchException {
            return dispatcher.dispatchRequest(request, response);
        }

        @Override
        public int getMockResultCount() {
            return virtRunner.getTransactionLog().getResultCount();
        }

        @Override
        public MockResult getMockResultAt(int i) {
            // Only results logged with a SoapUIHttpVirtResponse carry a MockResult; any other
            // logged response yields null.
            Response response = virtRunner.getTransactionLog().getResultAt(i).getResponse();
            if (response instanceof SoapUIHttpVirtResponse) {
                return ((SoapUIHttpVirtResponse) response).getMockResult();
            }
            return null;
        }

        @Override
        public void setLogEnabled(boolean b) {
            virtRunner.getTransactionLog().setEnabled(b);
        }

        @Override
        public void clearResults() {
            virtRunner.getTransactionLog().clearResults();
        }

        @Override
        public void setMaxResults(long l) {
        }

        @Override
        public void release() {
        }
    }
}
