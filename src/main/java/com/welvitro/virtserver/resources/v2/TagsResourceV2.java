/*
 * Keeps the v1.2 tag endpoints working by forwarding each call to the injected v3 tag resource.
 * Reads and deletes pass their arguments through unchanged. Create and update first convert the v2
 * Tag model into a new v3 Tag that carries only the name. Each method repeats the authentication
 * and user-role checks before it delegates, and the v3 resource builds every response.
 */
package com.welvitro.virtserver.resources.v2;

import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.virtserver.gen.resource.api.v2.TagsApi;
import com.welvitro.virtserver.gen.resource.model.v2.Tag;
import com.welvitro.virtserver.resources.v3.TagsResourceV3;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/api/v1.2/tags")
@ReadyApiEventHandler
public class TagsResourceV2 extends TagsApi {

    private final TagsResourceV3 v3;

    @Inject
    public TagsResourceV2(TagsResourceV3 v3) {
        this.v3 = v3;
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response createTag(Tag tagName, SecurityContext sc, HttpServletRequest hsr) {
        // Only the name is copied from the v2 body. If the v2 model gains more fields, they must
        // be copied here too, or they are silently dropped.
        com.welvitro.virtserver.gen.resource.model.v3.Tag v3Tag = new com.welvitro.virtserver.gen.resource.model.v3.Tag();
        v3Tag.setName(tagName.getName());
        return v3.createTag(v3Tag, sc, hsr);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getServerTags(Boolean showUsage, SecurityContext sc, HttpServletRequest hsr) {
        // showUsage may be null. It is passed on as is, and the v3 resource decides what a null
        // value means.
        return v3.getServerTags(showUsage, sc, hsr);
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response deleteTag(String tagName, SecurityContext sc, HttpServletRequest hsr) {
        return v3.deleteTag(tagName, sc, hsr);
    }


    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response updateTag(String tagName, Tag deploymentTag, SecurityContext sc, HttpServletRequest hsr) {
        // The path value tagName selects the existing tag. The body's name becomes the new name,
        // so renaming "qa" to "test" sends tagName="qa" and a body named "test".
        com.welvitro.virtserver.gen.resource.model.v3.Tag v3Tag = new com.welvitro.virtserver.gen.resource.model.v3.Tag();
        v3Tag.setName(deploymentTag.getName());
        return v3.updateTag(tagName, v3Tag, sc, hsr);
    }

}
