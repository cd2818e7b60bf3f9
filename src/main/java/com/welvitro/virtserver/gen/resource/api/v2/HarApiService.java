/*
 * Declares the operations HarApi forwards to, with one abstract method per endpoint taking the
 * same arguments. A concrete subclass returned by HarApiServiceFactory supplies all the behaviour,
 * including the status codes and any NotFoundException.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.util.List;

public abstract class HarApiService {
    public abstract Response fetchFiles(List<String> files, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException;
    public abstract Response getFilesInformation(SecurityContext securityContext, HttpServletRequest request) throws NotFoundException;
    public abstract Response removeFile(String filename, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException;
    public abstract Response removeFiles(List<String> files, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException;
}
