/*
 * Abstract contract for the four tag operations that TagsApi forwards to; each returns a ready
 * JAX-RS Response.
 */
package com.welvitro.virtserver.gen.resource.api;

import com.welvitro.virtserver.gen.resource.model.Tag;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class TagsApiService {
    public abstract Response createTag(Tag tag,SecurityContext securityContext) throws NotFoundException;
    public abstract Response deleteTag(String tagName,SecurityContext securityContext) throws NotFoundException;
    /**
     * showUsage may be null when the client omits the query parameter.
     */
    public abstract Response getServerTags(Boolean showUsage,SecurityContext securityContext) throws NotFoundException;
    public abstract Response updateTag(String tagName,Tag tag,SecurityContext securityContext) throws NotFoundException;
}
