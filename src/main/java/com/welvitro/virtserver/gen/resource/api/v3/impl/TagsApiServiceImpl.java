/*
 * Serves the tag create, delete, list and update operations of TagsApiService. The class keeps no
 * tag store, so one call never affects another: getServerTags after a createTag does not list the
 * new tag.
 */
package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;
import com.welvitro.virtserver.gen.resource.api.v3.TagsApiService;
import com.welvitro.virtserver.gen.resource.model.v3.Tag;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * All four calls return 200 with a fixed message.
 */
public class TagsApiServiceImpl extends TagsApiService {
    /**
     * Creating a tag that already exists, or passing a null Tag, still yields 200.
     */
    @Override
    public Response createTag(Tag tag, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * Deleting an unknown name returns 200, since NotFoundException is never thrown here.
     */
    @Override
    public Response deleteTag(String name, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * expand does not change the body: true, false and null all give the same message.
     */
    @Override
    public Response getServerTags(Boolean expand, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response updateTag(String name, Tag tag, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
