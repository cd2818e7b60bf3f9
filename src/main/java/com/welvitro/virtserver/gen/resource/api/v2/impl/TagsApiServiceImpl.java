/*
 * Handles the four tag operations of TagsApiService, each returning the same HTTP 200 reply with
 * ApiResponseMessage(4, "magic!"). No tag is stored, so creating, updating and deleting have no
 * effect on later calls.
 */
package com.welvitro.virtserver.gen.resource.api.v2.impl;

import com.welvitro.virtserver.gen.resource.api.v2.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v2.NotFoundException;
import com.welvitro.virtserver.gen.resource.api.v2.TagsApiService;
import com.welvitro.virtserver.gen.resource.model.v2.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public class TagsApiServiceImpl extends TagsApiService {
    /**
     * A duplicate or null Tag gets the same 200 reply.
     */
    @Override
    public Response createTag(Tag tagName, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * Deleting a tag that does not exist still returns 200.
     */
    @Override
    public Response deleteTag(String tagName, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * showUsage does not change the entity.
     */
    @Override
    public Response getServerTags(Boolean showUsage, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * Neither tagName nor the Tag body is checked against the other.
     */
    @Override
    public Response updateTag(String tagName, Tag deploymentTag, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
