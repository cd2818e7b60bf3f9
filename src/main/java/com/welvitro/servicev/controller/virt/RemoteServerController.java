/*
 * Wraps one server client and turns its responses into values or exceptions. An unsuccessful
 * response becomes an IllegalStateException carrying the server's error message; login is the
 * exception and returns its response instead. Deployments are mapped through the virt factory into
 * remote items stamped with this server's name and URL, and the concurrent-virt limit from the
 * latest listing is cached. The tag methods create, rename and delete tags, and change which tags
 * a deployment carries.
 */
package com.welvitro.servicev.controller.virt;

import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.DeploymentTagUsage;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.core.virt.VirtServerItem;
import com.welvitro.servicev.server.proxy.SvpServerProxy;
import com.welvitro.servicev.server.proxy.exception.SvpServerProxyException;
import com.welvitro.servicev.server.proxy.response.DeploymentListResponse;
import com.welvitro.servicev.server.proxy.response.DeploymentTagListResponse;
import com.welvitro.servicev.server.proxy.response.DeploymentTagResponse;
import com.welvitro.servicev.server.proxy.response.DeploymentTagsUsageListResponse;
import com.welvitro.servicev.server.proxy.response.MetadataResponse;
import com.welvitro.servicev.server.proxy.response.SvpProxyResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One VirtServer as the desktop sees it: its client and the virts deployed on it.
 */
public class RemoteServerController {

    private final VirtServerItem server;
    private final SvpServerProxy proxy;
    private final SoapUIVirtFactory virtFactory;
    /**
     * Stays zero until getRemoteVirts succeeds, then holds the value from the latest successful
     * listing.
     */
    private int concurrentVirtsAllowed;

    public RemoteServerController(VirtServerItem server, SvpServerProxy proxy, SoapUIVirtFactory virtFactory) {
        this.server = server;
        this.proxy = proxy;
        this.virtFactory = virtFactory;
    }

    public VirtServerItem getServer() {
        return server;
    }

    public SvpServerProxy getProxy() {
        return proxy;
    }

    /**
     * Asks the server for its deployments; the items are the factory's, refreshed from the
     * server's state. Throws when the server answers with an error.
     */
    public List<RemoteVirtItem> getRemoteVirts() {
        DeploymentListResponse response = proxy.getDeployments();
        check(response);
        // The value is cached only after the check passes, so a failed listing keeps the previous
        // limit.
        concurrentVirtsAllowed = response.getConcurrentVirtsAllowed();
        List<RemoteVirtItem> items = new ArrayList<>();
        for (DeploymentSummary summary : response.getDeploymentSummaryList()) {
            // Summaries for which the factory returns null are left out, so the list can be
            // shorter than the server's deployment list.
            RemoteVirtItem item = virtFactory.updateAndGetRemoteVirtItem(summary.getVirtItem(), summary.getDeploymentID(),
                    server.getName(), server.getUrl());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public int getConcurrentVirtsAllowed() {
        return concurrentVirtsAllowed;
    }

    public void start(RemoteVirtItem item) {
        // A refused start surfaces as an IllegalStateException with the server's message.
        check(proxy.startVirt(item.getDeploymentID()));
    }

    public void stop(RemoteVirtItem item) {
        try {
            // The checked URISyntaxException and IOException are rewrapped as
            // IllegalStateException, so callers see the same exception type as for every other
            // refused call here.
            check(proxy.stopVirt(item.getDeploymentID()));
        } catch (java.net.URISyntaxException | java.io.IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Logs in with the user's name and password; the server's ticket is kept in the settings for
     * this URL, so every client of the server uses it. A server that cannot be reached answers
     * FAILURE with the reason.
     */
    public SvpProxyResponse login(String username, String password) {
        try {
            return proxy.login(username, password);
        } catch (IOException | SvpServerProxyException | RuntimeException e) {
            // Runtime exceptions are caught too, so login never throws. Callers read success or
            // failure from the returned response.
            return new SvpProxyResponse(SvpProxyResponse.Response.FAILURE, e.getMessage());
        }
    }

    public List<DeploymentTag> getTags() {
        DeploymentTagListResponse response = proxy.getDeploymentTags();
        check(response);
        return response.getDeploymentTags();
    }

    /**
     * The server's tags, each with the number of deployments that carry it.
     */
    public List<DeploymentTagUsage> getTagsUsage() {
        DeploymentTagsUsageListResponse response = proxy.getDeploymentTagsUsage();
        check(response);
        return response.getDeploymentTagUsageList();
    }

    public DeploymentTag createTag(String name) {
        DeploymentTagResponse response = proxy.createDeploymentTag(new DeploymentTag(name));
        check(response);
        return response.getDeploymentTag();
    }

    public DeploymentTag renameTag(DeploymentTag tag, String newName) {
        // The server gets both the new tag and the current one, and the tag returned is the
        // server's version after the rename.
        DeploymentTagResponse response = proxy.updateDeploymentTag(new DeploymentTag(newName), tag);
        check(response);
        return response.getDeploymentTag();
    }

    public void deleteTag(DeploymentTag tag) {
        check(proxy.deleteDeploymentTag(tag));
    }

    /**
     * The tags the deployment carries now, as the server reports them.
     */
    public List<DeploymentTag> getTags(RemoteVirtItem item) {
        return tagsOf(proxy.getTagsForDeployment(item.getDeploymentID()));
    }

    public List<DeploymentTag> assignTag(RemoteVirtItem item, DeploymentTag tag) {
        // Assigning or removing a tag returns the deployment's whole tag list after the change,
        // read from the response the same way getTags does.
        return tagsOf(proxy.assignTag(item.getDeploymentID(), tag));
    }

    public List<DeploymentTag> unassignTag(RemoteVirtItem item, DeploymentTag tag) {
        return tagsOf(proxy.unassignTag(item.getDeploymentID(), tag));
    }

    private static List<DeploymentTag> tagsOf(MetadataResponse response) {
        check(response);
        List<DeploymentTag> tags = response.getDeploymentSummary().getVirtItem().getTags();
        // A deployment with no tags yields a new empty list instead of null.
        return tags == null ? new ArrayList<>() : tags;
    }

    private static void check(SvpProxyResponse response) {
        // Every call except login goes through this check, so the exception message is whatever
        // error text the server sent.
        if (!response.getResponse().isSuccessful()) {
            throw new IllegalStateException(response.getErrorMessage());
        }
    }
}
