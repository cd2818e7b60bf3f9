/*
 * Backs TagsApi's delegate. Each of the four tag operations returns a 200 OK response carrying a
 * new ApiResponseMessage with code 4 and fixed text, without reading its arguments or storing
 * anything.
 */
package com.welvitro.virtserver.gen.resource.api.impl;

import com.welvitro.virtserver.gen.resource.api.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.NotFoundException;
import com.welvitro.virtserver.gen.resource.api.TagsApiService;
import com.welvitro.virtserver.gen.resource.model.Tag;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public class TagsApiServiceImpl extends TagsApiService {
    @Override
    public Response createTag(Tag tag, SecurityContext securityContext)
    throws NotFoundException {
        // Returns 200 rather than 201, and an absent or empty tag name is not rejected.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    /**
     * The parameter is named id here, but it receives the tag name that TagsApi takes from the
     * path.
     */
    @Override
    public Response deleteTag(String id, SecurityContext securityContext)
    throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response getServerTags(Boolean usage, SecurityContext securityContext)
    throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
    @Override
    public Response updateTag(String tagName, Tag tag, SecurityContext securityContext)
    throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
