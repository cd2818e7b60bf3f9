/*
 * Answers the HAR file operations declared by HarApiService without touching any file store. Each
 * call builds a new 200 response, so calls can run in any order.
 */
package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.HarApiService;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;

import java.util.List;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * All three calls return 200 with the same fixed message.
 */
public class HarApiServiceImpl extends HarApiService {
    @Override
    public Response getFilesInformation(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * removeFile does not use path, so a path that names no file still returns 200.
     */
    @Override
    public Response removeFile(String path, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * The files list is not iterated, so an empty list, a null list or a list with duplicate paths
     * all get the same reply.
     */
    @Override
    public Response removeFiles(List<String> files, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
