/*
 * Contract for the service that carries out the tag operations for the /tags resource. Every
 * method returns a complete Response and may throw NotFoundException, which propagates out of the
 * resource handler unchanged.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.model.v3.Tag;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class TagsApiService {
    public abstract Response createTag(Tag tag,SecurityContext securityContext)
    throws NotFoundException;
    public abstract Response deleteTag(String tagName,SecurityContext securityContext)
    throws NotFoundException;
    public abstract Response getServerTags(Boolean showUsage,SecurityContext securityContext)
    throws NotFoundException;
    public abstract Response updateTag(String tagName,Tag tag,SecurityContext securityContext)
    throws NotFoundException;
}
