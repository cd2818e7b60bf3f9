/*
 * Websocket endpoint that turns incoming JSON requests into calls on handlers chosen by their
 * "type" field, and pushes server events to every registered session. Each constructed instance
 * registers on the event bus, and its @Handler methods format events through SocketOutput before
 * broadcasting them. Deployment changes are coalesced: broadcastDeployment keeps at most one
 * pending task per deployment ID, run after BROADCAST_DELAY, which then fetches a fresh summary
 * from deploymentService. The session map, pending-task map and thread pool are static, so all
 * instances share them.
 */
package com.welvitro.virtserver.resources.websocket;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.readyapi.license.events.SlmLicenseInstalledMessage;
import com.welvitro.readyapi.license.events.SlmLicenseUninstalledMessage;
import com.welvitro.servicev.core.model.AuditLog;
import com.welvitro.servicev.event.HttpRemoteVirtStartMessage;
import com.welvitro.servicev.event.HttpRemoteVirtStopMessage;
import com.welvitro.servicev.event.RemoteVirtRemovedMessage;
import com.welvitro.servicev.event.VirtDeployedMessage;
import com.welvitro.servicev.event.VirtMetadataUpdatedMessage;
import com.welvitro.servicev.event.VirtRedeployedMessage;
import com.welvitro.servicev.event.VirtRequestAmountUpdateMessage;
import com.welvitro.servicev.event.VirtResponseAmountUpdateMessage;
import com.welvitro.servicev.event.VirtStartedMessage;
import com.welvitro.servicev.event.VirtStartupFinishedMessage;
import com.welvitro.servicev.event.tags.DeploymentsTagsUpdatedMessage;
import com.welvitro.servicev.event.tags.TagsUpdatedMessage;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.resources.v3.DeploymentService;
import com.welvitro.virtserver.resources.websocket.config.WebsocketMessageHandlerConfig;

import jakarta.websocket.CloseReason;
import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnMessage;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;
import jakarta.websocket.server.ServerEndpoint;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ServerEndpoint(value = "/api/socket", configurator =
		SocketEndpointConfigurator.class, subprotocols = {"v1.2"})
public class SocketServerEndpoint {

    // Milliseconds a deployment update waits, so several events for one deployment inside this
    // window produce a single broadcast.
    private static final long BROADCAST_DELAY = 100L;
    private static final Logger LOG = LoggerFactory.getLogger(SocketServerEndpoint.class);
    // Keyed by session ID; entries come only from addSession and leave on close.
    private static final Map<String, Session> openSessions = new ConcurrentHashMap<>();
    // Holds a deployment's task from scheduling until that task starts running.
    private static final Map<Long, Runnable> delayedBroadcastTasks = new ConcurrentHashMap<>();
    private static final ScheduledThreadPoolExecutor broadcastThreadPool =
            new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());

    // Stays null until setDeploymentService is called; while null, deployment updates are dropped
    // in broadcastDeployment.
    private DeploymentService deploymentService;
    private final ObjectMapper objectMapper;

    @Inject
    public SocketServerEndpoint(ObjectMapper objectMapper) {
        // Subscribes this instance so the @Handler methods below receive bus events.
        EventBus.getEventBus().register(this);
        this.objectMapper = objectMapper;
    }

    public void setDeploymentService(DeploymentService deploymentService) {
        this.deploymentService = deploymentService;
    }

    // open does not call this, so a session gets broadcasts only once something adds it here; a
    // second add with the same ID replaces the entry.
    public void addSession(Session session) {
        openSessions.put(session.getId(), session);
    }

	@OnOpen
	public void open(Session session) throws IOException {
		// A null or empty negotiated subprotocol both count as failed negotiation.
		if (StringUtils.isEmpty(session.getNegotiatedSubprotocol())) {
			LOG.error("Open with empty subprotocol. Closing socket connection");
			session.close(new CloseReason(CloseReason.CloseCodes.PROTOCOL_ERROR, "Protocol negotiation failed"));
		}
		LOG.debug("A new connection " + " with id: " + session.getId());
		// A timeout of zero means the connection is never closed for being idle.
		session.setMaxIdleTimeout(0);
	}

	@OnClose
	public void close(Session session, CloseReason closeReason) {
		LOG.debug("Session with id: " + session.getId() + " was closed due to: " + closeReason);
		openSessions.remove(session.getId());
	}

	@OnError
	public void onError(Throwable error) {
		LOG.debug("ERROR: " + error.getMessage());
	}

	@OnMessage
	public void handleMessage(String message, Session session) {
		LOG.debug("Incoming message: {} from session: {}", message, session.getId());
		try {
			// Malformed JSON throws here and ends up in the catch below.
			Map<String, Object> jsonMap = objectMapper.readValue(message, new TypeReference<Map<String, Object>>() {
			});
			// A non-string "type" throws ClassCastException, which the catch logs; a missing one
			// leaves null.
			String type = (null != jsonMap.get("type") ? (String) jsonMap.get("type") : null);
			// The handler gets the whole parsed map plus the session, so it can reply on that
			// session.
			if (null != WebsocketMessageHandlerConfig.messageTypeToHandlerMap.get(type)) {
				WebsocketMessageHandlerConfig.messageTypeToHandlerMap.get(type).processMessage(jsonMap, session);
			} else {
				LOG.error("Got no handler for message: {}", message);
			}
		} catch (Exception e) {
			// Failures are only logged; the session stays open.
			LOG.error("Got error while processing message: {} from session: {}", message, session.getId(), e);
		}
	}


	private void broadcast(String message) {
		LOG.debug("Broadcasting message: " + message);
		// Sends to one session are serialized, and a failed send is logged so the other sessions still receive the message.
		openSessions.forEach((id, session) -> {
			synchronized (session) {
				try {
					session.getBasicRemote().sendText(message);
				} catch (IOException | IllegalStateException e) {
					LOG.error("Could not send message to session: {}", id, e);
				}
			}
		});
	}

	private void broadcastDeployment(long deploymentID) {
		// With no sessions or no service, nothing is scheduled and the event is dropped, not
		// queued.
		if (openSessions.size() > 0 && deploymentService != null) {
			scheduleDelayedBroadcast(deploymentID);
		}
	}

	private void scheduleDelayedBroadcast(Long deploymentId) {
		// computeIfAbsent runs the scheduling only when no task is pending; e.g. three events for
		// ID 7 within 100 ms schedule once and send one summary.
		delayedBroadcastTasks.computeIfAbsent(deploymentId, innerDeploymentId -> {
			Runnable broadcastTask = createBroadcastTask(deploymentId);
			broadcastThreadPool.schedule(broadcastTask, BROADCAST_DELAY, TimeUnit.MILLISECONDS);
			return broadcastTask;
		});
	}

	private Runnable createBroadcastTask(Long deploymentId) {
		return () -> {
			// Removing the entry before fetching the summary means an event arriving during the
			// broadcast schedules a new task instead of being swallowed.
			delayedBroadcastTasks.remove(deploymentId);
			broadcast(getDeploymentSummary(String.valueOf(deploymentId)));
		};
	}

	/*
	 * All message handlers
	 */

	@Handler
	public void handleRemoteVirtStartMessage(HttpRemoteVirtStartMessage message) {
		// Only successful operations trigger an update.
		if (message.getResult() == AuditLog.ActivityResult.SUCCESS) {
			broadcastDeployment(message.getDeploymentID());
		}
	}

	@Handler
	public void handleRemoteVirtStopMessage(HttpRemoteVirtStopMessage message) {
		if (message.getResult() == AuditLog.ActivityResult.SUCCESS) {
			broadcastDeployment(message.getDeploymentID());
		}
	}

    @Handler
    public void handleVirtStartedMessage(VirtStartedMessage message) {
        // These events carry no result and always trigger an update.
        broadcastDeployment(message.getDeploymentId());
    }

    @Handler
    public void handleVortStartupFinishedMessage(VirtStartupFinishedMessage message) {
        broadcastDeployment(message.getDeploymentId());
    }

	@Handler
	public void handleVirtDeployedMessage(VirtDeployedMessage message) {
		if (message.getResult() == AuditLog.ActivityResult.SUCCESS) {
			broadcastDeployment(message.getDeploymentID());
		}
	}

	@Handler
	public void handleVirtReDeployedMessage(VirtRedeployedMessage message) {
		if (message.getResult() == AuditLog.ActivityResult.SUCCESS) {
			broadcastDeployment(message.getDeploymentID());
		}
	}

	@Handler
	public void handleRemoteVirtRemovedMessage(RemoteVirtRemovedMessage message) {
		if (message.getResult() == AuditLog.ActivityResult.SUCCESS) {
			// Sent at once, not delayed or coalesced and not dependent on deploymentService; the
			// payload is {"deploymentID":"<id>"} with type removedeployment.
			broadcast(SocketOutput.addResourcePadding(SocketOutput.SocketInfo.REMOVEDEPLOYMENT, "{\n \"deploymentID\": \"" + message.getDeploymentID() + "\" \n}"));
		}
	}

	@Handler
	public void handleVirtMetadataUpdatedMessage(VirtMetadataUpdatedMessage message) {
		if (message.getResult() == AuditLog.ActivityResult.SUCCESS) {
			broadcastDeployment(message.getDeploymentID());
		}
	}

	@Handler
	public void handleTagsUpdatedMessage(TagsUpdatedMessage message) {
		// The tag JSON is broadcast as given, without a type/payload envelope.
		broadcast(message.getTagsJson());
	}

	@Handler
	public void handleDeploymentTagsUpdatedMessage(DeploymentsTagsUpdatedMessage message) {
		broadcast(message.getTagsForDeploymentAsJson());
	}

	@Handler
	public void handleVirtRequestAmountUpdateMessage(VirtRequestAmountUpdateMessage message) {
		broadcastDeployment(message.getDeploymentID());
	}

	@Handler
	public void handleVirtResponseAmountUpdateMessage(VirtResponseAmountUpdateMessage message) {
		broadcastDeployment(message.getDeploymentID());
	}

	@Handler
	public void handleSlmLicenseLostMessage(LicenseLostMessage message) {
		// The reason's text is placed inside the quotes as is.
		broadcast(SocketOutput.addResourcePadding(SocketOutput.SocketInfo.SLMLICENSELOST, "{\"message\": \"" + message.getReason().toString() + "\"}"));
	}

	@Handler
	public void handleSlmLicenseRecoveredMessage(LicenseUpdatedMessage message) {
		// Any LicenseUpdatedMessage sends the same fixed text.
		broadcast(SocketOutput.addResourcePadding(SocketOutput.SocketInfo.SLMLICENSERECOVERED, formatedMessage("License Recovered")));
	}

	@Handler
	public void handleSlmLicenseInstalledMessage(SlmLicenseInstalledMessage message) {
		if (message.wasSuccessful()){
			broadcast(SocketOutput.addResourcePadding(SocketOutput.SocketInfo.SLMLICENSEINSTALLED, formatedMessage(message.getMessage())));
		}
	}

	@Handler
	public void handleSlmLicenseRecoveredMessage(SlmLicenseUninstalledMessage message) {
		if (message.wasSuccessful()){
			broadcast(SocketOutput.addResourcePadding(SocketOutput.SocketInfo.SLMLICENSEUNINSTALLED, formatedMessage(message.getMessage())));
	}
	}


	// Builds {"message": "<text>"} with the text inserted unchanged.
	private String formatedMessage (String message){
		return "{\"message\": \"" + message + "\"}";
	}

	/*
	 * Helpers
	 */

	private String removeWhitespaces(String incoming) {
		// Strips every run of whitespace, e.g. "Deployment Summary List" becomes
		// "DeploymentSummaryList".
		return incoming.replaceAll("\\s+", "");
	}

	private String getDeploymentSummary(String deploymentID) {
		// First element is the key name, second the summary of the deployment looked up by ID.
		Object[] deploymentsummary = new Object[]{removeWhitespaces("Deployment Summary List"), deploymentService.getDeployment(deploymentID).getDeploymentSummary()};
		return createDeploymentWebsocketEvent(deploymentsummary);
	}


	private String createDeploymentWebsocketEvent(Object[] data) {
		try {
			// The summary is rendered to a string and wrapped with type updatedeployment.
			return SocketOutput.addResourcePadding(SocketOutput.SocketInfo.UPDATEDEPLOYMENT, SocketOutput.streamingToString(JsonOutput.flatDeploymentResourceMap(data)));
		} catch (IOException ex) {
			String errorString = "Could not write to socket due to: " + ex.getMessage();
			LOG.error(errorString);
			// This plain error text becomes the return value, so the broadcast task sends it
			// instead of JSON.
			return errorString;
		}
	}
}
