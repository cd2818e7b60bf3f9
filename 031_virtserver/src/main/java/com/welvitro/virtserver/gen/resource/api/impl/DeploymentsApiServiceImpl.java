/*
 * Implements every DeploymentsApiService operation with the same body: build a 200 OK response
 * whose entity is a new ApiResponseMessage with code 4 and a fixed text. No argument, including
 * the SecurityContext, is read, no state is kept and nothing is thrown. Every call therefore
 * returns the same response, whatever the deployment id, stream or tag.
 */
package com.welvitro.virtserver.gen.resource.api.impl;

import com.welvitro.virtserver.gen.resource.api.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.DeploymentsApiService;
import com.welvitro.virtserver.gen.resource.api.NotFoundException;
import com.welvitro.virtserver.gen.resource.model.Metadata;
import com.welvitro.virtserver.gen.resource.model.Tag;

import java.io.InputStream;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public class DeploymentsApiServiceImpl extends DeploymentsApiService {
    @Override
    public Response assignTag(String id, Tag tag, SecurityContext securityContext)
    throws NotFoundException {
        // The tag body and id are ignored, so the response does not depend on whether the
        // deployment exists.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response createDeployment(InputStream body, String stage, String name, SecurityContext securityContext)
    throws NotFoundException {
        // The uploaded stream is not read here, and stage and name are not checked.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response deleteDeployment(String id, SecurityContext securityContext)
    throws NotFoundException {
        // Returns 200 even for an id that names no deployment, since nothing is looked up.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response getAssignedTags(String id, SecurityContext securityContext)
    throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response getDeployment(String id, SecurityContext securityContext)
    throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response getDeployments(SecurityContext securityContext)
    throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response getMessageExchange(String id, String messageId, SecurityContext securityContext)
    throws NotFoundException {
        // Both id and messageId are ignored; the entity is the fixed message, not an exchange
        // record.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response getTransactionLog(String id, SecurityContext securityContext)
    throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response getVirt(String id, SecurityContext securityContext)
    throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response startVirt(String id, SecurityContext securityContext)
    throws NotFoundException {
        // startVirt and stopVirt change no state here, so repeated calls give identical responses.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response stopVirt(String id, SecurityContext securityContext)
    throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response unassignTag(String id, String tag, SecurityContext securityContext)
    throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response updateDeployment(String deploymentId, InputStream body, Boolean overwriteResources, String name, SecurityContext securityContext)
    throws NotFoundException {
        // overwriteResources is a boxed Boolean that may be null; like the stream and name, it is
        // not read.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response updateDeploymentMetadata(String id, Metadata metadata, SecurityContext securityContext)
    throws NotFoundException {
        // The Metadata body is neither validated nor stored.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
