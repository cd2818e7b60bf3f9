/*
 * Defines the abstract contract behind DeploymentsApi, with one method for each REST operation
 * that takes the same parameters in the same order and returns a complete JAX-RS Response.
 * Implementations decide status codes and bodies and may throw NotFoundException, which the
 * resource passes on unchanged. The security context and servlet request are always the last two
 * parameters.
 */
package com.welvitro.virtserver.gen.resource.api.v1;

import com.welvitro.virtserver.gen.resource.model.v1.Metadata;
import com.welvitro.virtserver.gen.resource.model.v1.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.InputStream;

public abstract class DeploymentsApiService {
      /**
       * deploymentTag has already been deserialised from JSON by the time this is called.
       */
      public abstract Response assignTag(String deploymentID,Tag deploymentTag,SecurityContext securityContext, HttpServletRequest httpServletRequest)
      throws NotFoundException;
      /**
       * inputStream is the unread request body, and virtID and projectPassword may be null when
       * their query parameters are absent.
       */
      public abstract Response createDeployment(InputStream inputStream,String virtID,String projectPassword,String contentType,SecurityContext securityContext, HttpServletRequest httpServletRequest)
      throws NotFoundException;
      public abstract Response deleteDeployment(String deploymentID,SecurityContext securityContext, HttpServletRequest httpServletRequest)
      throws NotFoundException;
      public abstract Response getAssignedTags(String deploymentID,SecurityContext securityContext, HttpServletRequest httpServletRequest)
      throws NotFoundException;
      public abstract Response getDeployment(String deploymentID,SecurityContext securityContext, HttpServletRequest httpServletRequest)
      throws NotFoundException;
      /**
       * This is the only operation without an id, since it covers the whole collection.
       */
      public abstract Response getDeployments(SecurityContext securityContext, HttpServletRequest httpServletRequest)
      throws NotFoundException;
      /**
       * timestamp arrives exactly as it appeared in the path, unparsed.
       */
      public abstract Response getMessageExchange(String deploymentID,String timestamp,SecurityContext securityContext, HttpServletRequest httpServletRequest)
      throws NotFoundException;
      public abstract Response getTransactionLog(String deploymentID,SecurityContext securityContext, HttpServletRequest httpServletRequest)
      throws NotFoundException;
      public abstract Response getVirt(String deploymentID,SecurityContext securityContext, HttpServletRequest httpServletRequest)
      throws NotFoundException;
      public abstract Response startVirt(String deploymentID,SecurityContext securityContext, HttpServletRequest httpServletRequest)
      throws NotFoundException;
      public abstract Response stopVirt(String deploymentID,SecurityContext securityContext, HttpServletRequest httpServletRequest)
      throws NotFoundException;
      public abstract Response unassignTag(String deploymentID,String tagName,SecurityContext securityContext, HttpServletRequest httpServletRequest)
      throws NotFoundException;
      /**
       * overridePort may be null as well as true or false.
       */
      public abstract Response updateDeployment(String deploymentID,InputStream inputStream,Boolean overridePort,String projectPassword,String contentType,SecurityContext securityContext, HttpServletRequest httpServletRequest)
      throws NotFoundException;
      /**
       * Only the metadata object is supplied here, not a project stream as in updateDeployment.
       */
      public abstract Response updateDeploymentMetadata(String deploymentID,Metadata metadata,SecurityContext securityContext, HttpServletRequest httpServletRequest)
      throws NotFoundException;
}
