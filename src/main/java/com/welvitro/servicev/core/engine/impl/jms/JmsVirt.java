/*
 * Adapts a JMS mock service to the virtualisation engine. The constructor installs an inner
 * MockRunner facade on the service, builds one run context and asks the service for a dispatcher,
 * which the dispatch, result and listener-creation calls all share. Requests enter through
 * dispatch, which posts request and response events around the inherited dispatch; regularDispatch
 * then delays, lets registered JmsMockRunListeners answer first and otherwise falls back to the
 * dispatcher. Facade start and stop go through the project's registered ReadyApiVirtRunner, while
 * onStart and onStop notify listeners.
 */
package com.welvitro.servicev.core.engine.impl.jms;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.mock.JmsMockRunListener;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.ready.jms.JmsConnection;
import com.eviware.soapui.ready.virt.ReadyApiVirtRunner;
import com.eviware.soapui.ready.virt.VirtRunnerRegistry;
import com.eviware.soapui.ready.virt.constraints.error.VirtError;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.engine.impl.AbstractVirt;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.VirtDispatchException;
import com.welvitro.servicev.core.model.impl.JmsMockService;
import com.welvitro.servicev.core.model.impl.jms.JmsMockDispatcher;
import com.welvitro.servicev.core.model.impl.jms.JmsMockOperation;
import com.welvitro.servicev.core.model.impl.jms.JmsMockRequest;
import com.welvitro.servicev.core.model.impl.jms.JmsMockResponse;
import com.welvitro.servicev.core.model.impl.jms.JmsMockResult;
import com.welvitro.servicev.core.model.impl.jms.JmsVirtRequest;
import com.welvitro.servicev.core.model.impl.jms.JmsVirtResponse;
import com.welvitro.servicev.core.model.impl.jms.JmsVirtRunner;
import com.welvitro.servicev.event.SvpOnRequestMessage;
import com.welvitro.servicev.event.jms.SvpOnJmsVirtResponseMessage;

import jakarta.jms.MessageListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmsVirt extends AbstractVirt<JmsVirtRunner, JmsMockService, JmsVirtResponse, JmsVirtRequest> {
	private static final MessageSupport messages = MessageSupport.getMessages(JmsVirt.class);

	private static final String ON_MOCK_REQUEST_ERROR = "Error invoking JmsMockRunListener.onMockRequest";
	private static final String ON_MOCK_RUNNER_START_ERROR = "Error invoking JmsMockRunListener on virtual service start";
	private static final String ON_MOCK_RUNNER_STOP_ERROR = "Error invoking JmsMockRunListener on virtual service stop";

	/**
	 * Built once in the constructor with no request and passed to the dispatcher and to every
	 * JmsMockRequest, so anything stored in it is shared across requests.
	 */
	private final WsdlMockRunContext mockRunContext;
	private JmsMockDispatcher dispatcher;
	private final JmsMockRunner facade = new JmsMockRunner();
	private static final Logger log = LoggerFactory.getLogger(JmsVirt.class);
	/**
	 * volatile so a connection set through setLiveConnection is seen by stop even when called from
	 * another thread; null means there is nothing to release.
	 */
	private volatile JmsConnection liveConnection;


	/**
	 * Presents this virt as a MockRunner to the mock service and to listeners; start and stop go
	 * to the project's virt runner by service name rather than acting directly.
	 */
	private class JmsMockRunner implements MockRunner<JmsMockRequest, JmsMockResponse> {

		public void start() throws Exception {
			// Start is skipped when already running; otherwise a missing project runner is an
			// error, unlike in stop.
			if(!isRunning()) {
				ReadyApiVirtRunner virtRunner = VirtRunnerRegistry.getRunnerFor(mockService.getProject());
				if(virtRunner == null) {
					throw new Exception(messages.get("JmsVirt.Start.NotFound","virtual service", "virtual service"));
				}

				virtRunner.run(mockService.getName());
			}
		}

		public void stop() {
			// Copying the field to a local keeps the null check and release on the same value if
			// setLiveConnection changes it meanwhile.
			Releasable connection = liveConnection;
			if (connection != null) {
				connection.release();
			}

			// A missing runner or a failing stop is only logged, so stop and release never throw
			// for these cases.
			if(isRunning()) {
				ReadyApiVirtRunner virtRunner = VirtRunnerRegistry.getRunnerFor(mockService.getProject());
				if(virtRunner == null) {
					log.warn(messages.get("JmsVirt.Stop.NotFound","virtual service", "virtual service"));
					return;
				}

				try {
					virtRunner.stop(mockService.getName());
				} catch (Exception e) {
					log.error(messages.get("JmsVirt.Stop.ErrorStop", "virtual service", e.getMessage()));
				}
			}
		}

		public boolean isRunning() {
			return JmsVirt.this.isRunning();
		}

		@Override
		public MockRunContext getMockContext() {
			return mockRunContext;
		}

		@Override
		public MockResult<JmsMockRequest, JmsMockResponse> dispatchRequest(JmsMockRequest mockRequest, JmsMockResponse mockResponse) throws DispatchException {
			return dispatcher.dispatchRequest(mockRequest, mockResponse);
		}

		/**
		 * The count comes from the inherited runner's transaction log, while single results are
		 * read from the dispatcher.
		 */
		public int getMockResultCount() {
			return virtRunner.getTransactionLog().getResultCount();
		}

		@Override
		public JmsMockResult getMockResultAt(int index) {
			return (JmsMockResult) dispatcher.getMockResultAt(index);
		}

		public void setLogEnabled(boolean enabled) {
			virtRunner.getTransactionLog().setEnabled(enabled);
		}

		/**
		 * Both stores are cleared: the runner's transaction log and the dispatcher's own results.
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

	public JmsVirt(final JmsMockService mockService, final ListenerRegistry listenerRegistry) {
		super(mockService, listenerRegistry, log);
		mockService.setMockRunner(facade);
		mockRunContext = new WsdlMockRunContext(getGenericMockService(), null);
		// The dispatcher is created last because it takes the run context built just above.
		dispatcher = mockService.createDispatcher(mockRunContext);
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
	protected JmsVirtResponse errorDispatch(VirtContext virtContext, JmsVirtRequest virtRequest) throws Exception {
		return dispatcher.errorDispatch(virtContext, virtRequest);
	}

	@Override
	protected JmsVirtResponse regularDispatch(JmsVirtRequest virtRequest) throws VirtDispatchException {
		// simulateDelay runs before any listener or the dispatcher sees the request.
		simulateDelay();
		return getJmsVirtResponse(virtRequest);
	}

	/**
	 * Listeners get the first chance to answer; only when none returns a JmsMockResult does the
	 * dispatcher produce one. A DispatchException is logged and turned into a failed response, and
	 * in that case the operation's last result is left unchanged.
	 */
	private JmsVirtResponse getJmsVirtResponse(JmsVirtRequest virtRequest) {
		JmsMockRequest mockRequest = new JmsMockRequest(virtRequest, mockRunContext);
		JmsMockOperation mockOperation = virtRequest.getMockOperation();
		JmsMockResult mockResult = informListenersOnMockRequest(mockRequest);

		if (mockResult == null) {
			try {
				mockResult = this.dispatcher.dispatchRequestAndGetResult(mockRequest);
			} catch (DispatchException e) {
				Logging.logError(e);
				return new JmsVirtResponse(mockRequest.getVirtRequest(), JmsMockResult.failedResponseFor(mockRequest));
			}
		}

		mockOperation.setLastMockResult(mockResult);
		return mockResult.getJmsVirtResponse();
	}

	/**
	 * Listeners are asked in registry order and the first JmsMockResult wins; results of other
	 * types are ignored and a throwing listener is logged and skipped, so null means no listener
	 * answered.
	 */
	private JmsMockResult informListenersOnMockRequest(JmsMockRequest mockRequest) {
		for (JmsMockRunListener mockRunListener : getMockRunListeners()) {
			try {
				MockResult mockResult = mockRunListener.onMockRequest(facade, mockRequest);
				if (mockResult instanceof JmsMockResult) {
					return (JmsMockResult) mockResult;
				}
			} catch (Throwable throwable) {
				log.error(ON_MOCK_REQUEST_ERROR, throwable);
			}
		}
		return null;
	}

	@Override
	public void synchTo(RemoteVirtState virtItem) {
		virtItem.setTitle(getName());
		virtItem.setVirtType(getClass().getSimpleName());
		virtItem.setDescription(getDescription());
		// Reported as not running when no runner is attached yet.
		virtItem.setRunningAndResetTimerAndCounter(getVirtRunner() != null && getVirtRunner().isRunning());
		VirtItemHelper.setAutoStartVirt(virtItem, getAutoStart());
	}

	@Override
	protected boolean shouldCheckVirtError(VirtError request) {
		// Answers false for every VirtError, so no virt-error check applies to this virt.
		return false;
	}

	public MessageListener createMessageListener(JmsMockOperation operation, JmsConnection liveConnection) {
		// Listener creation is delegated to the dispatcher, which also receives this virt.
		return dispatcher.listenOn(operation, liveConnection, this);
	}

	public void dispatch(JmsVirtRequest virtRequest) {
		try {
			// The request event is posted before dispatching and the response event only for a
			// non-null response; a VirtDispatchException is logged as a warning, so this method
			// never throws it.
			EventBus.getEventBus().postAsync(new SvpOnRequestMessage(getVirtRunner(), virtRequest));
			JmsVirtResponse virtResponse = dispatch(getVirtRunner(), virtRequest);
			if (virtResponse != null) {
				EventBus.getEventBus().postAsync(new SvpOnJmsVirtResponseMessage(getVirtRunner(), virtResponse));
			}
		} catch (VirtDispatchException e) {
			log.warn("Failed to dispatch request", e);
		}
	}

	@Override
	public void onStart(JmsVirtRunner virtRunner) {
		// Superclass start handling runs before listeners are notified; one listener's failure is
		// logged and does not stop the rest.
		super.onStart(virtRunner);
		for (JmsMockRunListener mockRunListener : getMockRunListeners()) {
			try {
				mockRunListener.onMockRunnerStart(getMockRunner());
			} catch (Throwable e) {
				log.error(ON_MOCK_RUNNER_START_ERROR, e);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The dispatcher is told of the stop before listeners receive onMockRunnerStop.
		this.dispatcher.onVirtStop();
		for (JmsMockRunListener mockRunListener : getMockRunListeners()) {
			try {
				mockRunListener.onMockRunnerStop(getMockRunner());
			} catch (Throwable e) {
				log.error(ON_MOCK_RUNNER_STOP_ERROR, e);
			}
		}
	}

	protected JmsMockRunListener[] getMockRunListeners() {
		// Read from the registry on every call, so listeners added or removed later take effect at
		// the next request or lifecycle event.
		List<JmsMockRunListener> result = listenerRegistry.getListeners(JmsMockRunListener.class);
		return result.toArray(new JmsMockRunListener[result.size()]);
	}

	public void setLiveConnection(final JmsConnection liveConnection) {
		this.liveConnection = liveConnection;
	}
}
