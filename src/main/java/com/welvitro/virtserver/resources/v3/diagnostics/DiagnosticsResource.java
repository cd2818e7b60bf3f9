/*
 * Serves the diagnostics archive as an authenticated, admin-only GET download, with all of its
 * content built by DiagnosticsCollector.
 */
package com.welvitro.virtserver.resources.v3.diagnostics;

import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.inject.Inject;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

@Path("/api/v3")
public class DiagnosticsResource {

    private final DiagnosticsCollector collector;

    @Inject
    public DiagnosticsResource(DiagnosticsCollector collector) {
        this.collector = collector;
    }

    @RequiresAuthentication
    @AllowedUsers(Role.ADMIN)
    @GET
    @Path("diagnostics")
    @Produces("application/zip")
    public Response getDiagnostics() throws IOException, JSONException {
        // The download name comes from the server's local time to the second, so two requests
        // within the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        String fileName = String.format("diagnostics-%s.zip", dateFormat.format(new Date()));

        // The temporary File is returned directly for the runtime to stream; it is not deleted
        // after sending, only at JVM exit.
        return Response.ok(collector.createArchive()).header("Content-Disposition", "attachment; filename=" + fileName)
                .build();
    }
}
