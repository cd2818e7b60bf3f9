/*
 * Serves the v1.1 tag endpoints by passing each call to TagsResourceV3 and returning its Response;
 * create and update first copy the v1 tag name into a new v3 Tag. All methods require
 * authentication and @AllowedUsers, and the class as a whole carries @LicenseCheck.
 */
package com.welvitro.virtserver.resources.v1;

import com.google.inject.Inject;
import com.welvitro.readyapi.license.server.LicenseCheck;
import com.welvitro.virtserver.gen.resource.api.v1.NotFoundException;
import com.welvitro.virtserver.gen.resource.api.v1.TagsApi;
import com.welvitro.virtserver.gen.resource.model.v1.Tag;
import com.welvitro.virtserver.resources.v3.TagsResourceV3;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/api/v1.1/tags")
@LicenseCheck
public class TagsResource extends TagsApi {

    private final TagsResourceV3 v3;

    @Inject
    public TagsResource(TagsResourceV3 v3){
        this.v3 = v3;
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response createTag(Tag tagName, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {

        // The v1 body parameter is named tagName but is a Tag object; only its name is carried
        // into the v3 model.
        com.welvitro.virtserver.gen.resource.model.v3.Tag v3Tag = new com.welvitro.virtserver.gen.resource.model.v3.Tag();
        v3Tag.setName(tagName.getName());

        return v3.createTag(v3Tag, securityContext,request);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response deleteTag(String tagName, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        return v3.deleteTag(tagName, securityContext, request);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getServerTags(Boolean showUsage, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {
        // showUsage is a Boolean handed on as is, so a null value reaches v3 unchanged.
        return v3.getServerTags(showUsage, securityContext, request);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response updateTag(String tagName, Tag deploymentTag, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException {


        // The tag to change is identified by the tagName argument, while the new name comes from
        // the Tag body; both go to v3 as separate arguments.
        com.welvitro.virtserver.gen.resource.model.v3.Tag v3Tag = new com.welvitro.virtserver.gen.resource.model.v3.Tag();
        v3Tag.setName(deploymentTag.getName());

        return v3.updateTag(tagName, v3Tag, securityContext, request);
    }
}
