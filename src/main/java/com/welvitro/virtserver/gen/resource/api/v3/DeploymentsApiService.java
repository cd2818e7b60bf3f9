/*
 * Declares the operations a deployments backend must implement. They cover tags on a deployment,
 * creating, updating and deleting deployments and their metadata, starting and stopping the virt,
 * and reading its message exchange and transaction log. Each of the fourteen methods returns a
 * complete JAX-RS Response, so the implementation chooses status, headers and body. Each takes the
 * caller's SecurityContext and the raw HttpServletRequest as its last two arguments and declares
 * NotFoundException.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.model.v3.Metadata;
import com.welvitro.virtserver.gen.resource.model.v3.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.InputStream;

public abstract class DeploymentsApiService {
    public abstract Response assignTag(String deploymentId, Tag tag, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    /**
     * The upload arrives as an InputStream that the implementation reads. policyId, contextPath
     * and config are plain strings that can be null.
     */
    public abstract Response createDeployment(InputStream file, String policyId, String contextPath, String config, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response deleteDeployment(String deploymentId, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response getAssignedTags(String deploymentId, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response getDeployment(String deploymentId, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    /**
     * Both filters are reference types and can be null. Unboxing deprecated without a null check
     * throws NullPointerException.
     */
    public abstract Response getDeployments(String tag, Boolean deprecated, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response getMessageExchange(String deploymentId, String datetime, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response getTransactionLog(String deploymentId, Integer amount, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response getVirt(String deploymentId, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response startVirt(String deploymentId, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response stopVirt(String deploymentId, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response unassignTag(String deploymentId, String name, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    /**
     * reset is a boxed Boolean, so the same null caution applies before it is unboxed.
     */
    public abstract Response updateDeployment(String deploymentId, InputStream file, Boolean reset, String policyId, String config, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response updateDeploymentMetadata(String deploymentId, Metadata metadata, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
}
