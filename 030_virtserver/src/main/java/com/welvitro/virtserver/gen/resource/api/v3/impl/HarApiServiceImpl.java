package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.HarApiService;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;

import java.util.List;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

/**
 * All three calls return 200 with the same fixed message.
 */
public class HarApiServiceImpl extends HarApiService {
    @Override
    public Response getFilesInformation(SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response removeFile(String path, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response removeFiles(List<String> files, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
