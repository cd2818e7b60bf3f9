/*
 * Abstract contract for the deployment endpoints, with one method per resource method in
 * DeploymentsApi. Each takes the same values in the same order, plus the security context and
 * servlet request, and returns the Response the resource sends back. Implementations receive raw
 * values: IDs, the timestamp and the tag name as strings, optional query values as boxed types
 * that may be null, and project bodies as unread streams.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import com.welvitro.virtserver.gen.resource.model.v2.Metadata;
import com.welvitro.virtserver.gen.resource.model.v2.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.InputStream;

public abstract class DeploymentsApiService {
    public abstract Response assignTag(String deploymentID,Tag deploymentTag,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    /**
     * body is the unread request stream, and contentType carries the Content-Type header for
     * interpreting it. projectPassword is null when that header was absent.
     */
    public abstract Response createDeployment(InputStream body,String virtID,String projectPassword,String contentType,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    public abstract Response deleteDeployment(String deploymentID,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    public abstract Response getAssignedTags(String deploymentID,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    public abstract Response getDeployment(String deploymentID,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    /**
     * virtID and flatStructure are each null when the client omitted them.
     */
    public abstract Response getDeployments(String virtID,Boolean flatStructure,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    public abstract Response getMessageExchange(String deploymentID,String timestamp,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    public abstract Response getTransactionLog(String deploymentID,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    public abstract Response getVirt(String deploymentID,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    public abstract Response startVirt(String deploymentID,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    public abstract Response stopVirt(String deploymentID,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    public abstract Response unassignTag(String deploymentID,String tagName,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    /**
     * Uses the same body, password and content-type handling as createDeployment, but the target
     * is named by deploymentID, and overridePort may be null.
     */
    public abstract Response updateDeployment(String deploymentID,InputStream body,Boolean overridePort,String projectPassword,String contentType,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
    public abstract Response updateDeploymentMetadata(String deploymentID,Metadata deploymentMetadata,SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
}
