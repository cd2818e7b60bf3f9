/*
 * Answers the four HAR file operations with one fixed HTTP 200 reply, ApiResponseMessage(4,
 * "magic!"), and does not read the file names passed in, so no call affects another.
 */
package com.welvitro.virtserver.gen.resource.api.v2.impl;

import com.welvitro.virtserver.gen.resource.api.v2.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v2.HarApiService;
import com.welvitro.virtserver.gen.resource.api.v2.NotFoundException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.util.List;

public class HarApiServiceImpl extends HarApiService {
    /**
     * An empty, null or duplicate-filled list gives the same reply as any other.
     */
    @Override
    public Response fetchFiles(List<String> files, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getFilesInformation(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * A filename that names no file still gets 200.
     */
    @Override
    public Response removeFile(String filename, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * As in fetchFiles, the list is not iterated, so its size and contents do not matter.
     */
    @Override
    public Response removeFiles(List<String> files, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
