/*
 * Implements the four tag operations that TagsApi forwards. Each returns status 200 with a newly
 * built ApiResponseMessage of code 4 and text "magic!", and none of them depends on its arguments
 * or keeps state.
 */
package com.welvitro.virtserver.gen.resource.api.v1.impl;

import com.welvitro.virtserver.gen.resource.api.v1.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v1.NotFoundException;
import com.welvitro.virtserver.gen.resource.api.v1.TagsApiService;
import com.welvitro.virtserver.gen.resource.model.v1.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public class TagsApiServiceImpl extends TagsApiService {
    @Override
    public Response createTag(Tag tagName, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response deleteTag(String tagName, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getServerTags(Boolean showUsage, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        // showUsage may be null, true or false; all three give the same response.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response updateTag(String tagName, Tag deploymentTag, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        // tagName from the path and deploymentTag from the body are both accepted without
        // comparison, and the reply is the same either way.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
