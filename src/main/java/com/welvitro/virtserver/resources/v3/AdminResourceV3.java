/*
 * Provides an admin-only endpoint that stops the whole server process. It records an audit event,
 * shuts down the HTTP virtualization engine, and then starts a separate thread that calls the exit
 * handler with status 0. The response is returned while that thread runs. Any exception raised
 * before the return becomes a 403 response carrying the exception message.
 */
package com.welvitro.virtserver.resources.v3;

import com.google.inject.Inject;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.model.http.impl.HttpVirtEngine;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.gen.resource.api.v3.AdminApi;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.model.Audit;
import com.welvitro.virtserver.resources.model.VirtServerAuditMessage;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;
import com.welvitro.virtserver.util.ExitHandler;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Action to shutdown VirtServer.
 * Please note that once server is shutdown it cannot be started.
 */
@Path("/api/v1.3/admin")
public class AdminResourceV3 extends AdminApi {
    /**
     * Used once to record the SERVER_STOP audit entry before the engine stops.
     */
    private final ReadyApiEventBus eventBus;
    private final HttpVirtEngine httpVirtEngine;

    @Inject
    public AdminResourceV3(ReadyApiEventBus eventBus, HttpVirtEngine httpVirtEngine) {
        this.eventBus = eventBus;
        this.httpVirtEngine = httpVirtEngine;
    }

    /**
     * Action which will shutDown VirtServer.
     *
     * @return Response with 200 (OK) status code.
     */
    @Override
    @RequiresAuthentication
    @AllowedUsers(Role.ADMIN)
    public Response serverShutdown(SecurityContext sc, HttpServletRequest hsr) {
        try {
            // Uses post rather than postAsync, and runs before the engine shuts down, so the stop
            // event is handed to the bus while the server is still running.
            eventBus.post(new VirtServerAuditMessage(Audit.Action.SERVER_STOP, "VirtServer stopped"));

            httpVirtEngine.shutDown();

            // Exit runs on its own thread so this method can still return its response. Calling it
            // inline would end the process before the return. The thread starts only if shutDown
            // did not throw.
            new Thread(() -> ExitHandler.exit(0)).start();

            return SvpServerResponse.respond(Response.Status.OK.getStatusCode());
        } catch (Exception e) {
            // Every failure, including one from shutDown, is reported as 403 rather than a server
            // error. The engine may already be partly stopped when this happens.
            return SvpServerResponse.respond(Response.Status.FORBIDDEN.getStatusCode(), e.getMessage());
        }
    }
}
