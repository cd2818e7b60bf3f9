/*
 * Contract that TagsApi delegates to, with one abstract method per tag endpoint. createTag and
 * updateTag receive a deserialized Tag, deleteTag and updateTag receive a decoded path name, and
 * getServerTags receives a possibly null showUsage flag.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import com.welvitro.virtserver.gen.resource.model.v2.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class TagsApiService {
    public abstract Response createTag(Tag tagName, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException;
    public abstract Response deleteTag(String tagName, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException;
    public abstract Response getServerTags(Boolean showUsage, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException;
    public abstract Response updateTag(String tagName, Tag deploymentTag, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException;
}
