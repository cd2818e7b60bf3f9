/*
 * Abstract contract behind TagsApi, with one method per tag endpoint. TagsApi calls each method
 * with the argument order it received, so renaming or reordering parameters here must be mirrored
 * there and in the implementation.
 */
package com.welvitro.virtserver.gen.resource.api.v1;

import com.welvitro.virtserver.gen.resource.model.v1.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class TagsApiService {
    public abstract Response createTag(Tag tagName, SecurityContext securityContext, HttpServletRequest httpServletRequest)
    throws NotFoundException;
    public abstract Response deleteTag(String tagName, SecurityContext securityContext, HttpServletRequest httpServletRequest)
    throws NotFoundException;
    /**
     * showUsage is null when the client omits the query parameter.
     */
    public abstract Response getServerTags(Boolean showUsage, SecurityContext securityContext, HttpServletRequest httpServletRequest)
    throws NotFoundException;
    public abstract Response updateTag(String tagName, Tag deploymentTag, SecurityContext securityContext, HttpServletRequest httpServletRequest)
    throws NotFoundException;
}
