/*
 * Backend contract for the har routes: list file information, delete one named file, or delete a
 * list of names, each returning the full Response.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.util.List;

public abstract class HarApiService {
    public abstract Response getFilesInformation(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response removeFile(String filename, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
    public abstract Response removeFiles(List<String> array, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
}
