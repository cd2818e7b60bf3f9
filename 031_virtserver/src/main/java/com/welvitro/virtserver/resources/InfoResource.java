/*
 * Keeps a bounded in-memory log of virt activity and serves it at /info. Event-bus handlers, one
 * per message type, turn start, stop, deploy, redeploy and removal messages into ActivityLog
 * entries and add them to an EvictingQueue. getActivityLog checks the request's token and returns
 * that queue as JSON. The queue and its capacity are static and are recreated by the constructor,
 * so all instances share them, and every read and write locks on InfoResource.class.
 */
package com.welvitro.virtserver.resources;

import com.google.common.collect.EvictingQueue;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.servicev.core.model.ActivityLog;
import com.welvitro.servicev.event.HttpRemoteVirtStartMessage;
import com.welvitro.servicev.event.HttpRemoteVirtStopMessage;
import com.welvitro.servicev.event.RemoteVirtRemovedMessage;
import com.welvitro.servicev.event.VirtDeployedMessage;
import com.welvitro.servicev.event.VirtReDeployedMessage;
import com.welvitro.virtserver.VirtServerConfiguration;
import com.welvitro.virtserver.gen.resource.api.InfoApi;
import com.welvitro.virtserver.gen.resource.api.NotFoundException;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.security.SvpSecurity;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Path("/info")
@ReadyApiEventHandler
public class InfoResource extends InfoApi {
	private final static Logger logger = LoggerFactory.getLogger(InfoResource.class);

	private final SvpSecurity security;

	/**
	 * Capacity read from VirtServerConfiguration.getMaxActivityLog; because the field is static,
	 * each construction overwrites it.
	 */
	private static int maxActivityLogCount;

	/**
	 * Holds only the newest maxActivityLogCount entries: with a capacity of 3, adding five events
	 * leaves the third, fourth and fifth.
	 */
	private static EvictingQueue<ActivityLog> activityLog;

	@Inject
	public InfoResource(SvpSecurity security, VirtServerConfiguration configuration) {
		this.security = security;
		maxActivityLogCount = configuration.getMaxActivityLog();
		// Guava rejects a negative size with IllegalArgumentException, and with a size of 0 every
		// add is discarded. Creating a new queue here drops any entries collected earlier.
		activityLog = EvictingQueue.create(maxActivityLogCount);
		logger.debug("Initialized Info resource with maxActivityLogCount " + maxActivityLogCount);
	}

	@Override
	public Response getActivityLog(SecurityContext securityContext, HttpServletRequest servletRequest)
			throws NotFoundException {
		try {
			security.validateToken(servletRequest);
			// Locks the class, matching the handlers, so no event modifies the queue while it is
			// handed to JsonOutput.
			synchronized (InfoResource.class) {
				return SvpServerResponse.jsonOK(JsonOutput.output(activityLog));
			}
		} catch (Exception e) {
			// Any failure, token validation included, is turned into a status by
			// SvpServerResponse.respond(Exception).
			return SvpServerResponse.respond(e);
		}
	}

	@Handler
	public void handleRemoteVirtStartMessage(HttpRemoteVirtStartMessage message) {
		synchronized (InfoResource.class) {
			// Entries keep their order of arrival; when the queue is full, the oldest is evicted
			// to make room.
			activityLog.add(
					new ActivityLog(ActivityLog.ActivityType.START, message.getStartTime(), message.getVirtName(), message.getClientHost())
			);
		}

		logger.trace("Added start event");
	}

	@Handler
	public void handleRemoteVirtStopMessage(HttpRemoteVirtStopMessage message) {
		synchronized (InfoResource.class) {
			activityLog.add(
					new ActivityLog(ActivityLog.ActivityType.STOP, message.getStopTime(), message.getVirtName(), message.getClientHost())
			);
		}

		logger.trace("Added stop event");
	}

	@Handler
	public void handleVirtDeployedMessage(VirtDeployedMessage message) {
		synchronized (InfoResource.class) {
			activityLog.add(
					new ActivityLog(ActivityLog.ActivityType.DEPLOY, message.getDeployedTime(), message.getVirtName(), message.getClientHost())
			);
		}

		logger.trace("Added add event");
	}

	@Handler
	public void handleVirtReDeployedMessage(VirtReDeployedMessage message) {
		synchronized (InfoResource.class) {
			activityLog.add(
					new ActivityLog(ActivityLog.ActivityType.UPDATE, message.getReDeployedTime(), message.getVirtName(), message.getClientHost())
			);
		}

		logger.trace("Added update event");
	}

	@Handler
	public void handleRemoteVirtRemovedMessage(RemoteVirtRemovedMessage message) {
		synchronized (InfoResource.class) {
			activityLog.add(
					new ActivityLog(ActivityLog.ActivityType.REMOVE, message.getRemovedTime(), message.getVirtName(), message.getClientHost())
			);
		}

		logger.trace("Added remove event");
	}

}
