package com.welvitro.servicev.core.virt.http;

import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.virt.RemoteVirtItem;

import java.net.URI;

import javax.swing.Icon;

/**
 * A SOAP or REST virt deployed on a virt server.
 */
public class RemoteHttpVirtItem extends RemoteVirtItem {

    public RemoteHttpVirtItem(RemoteVirtState state, String deploymentID, String serverName, String serverUrl, Icon icon) {
        super(state, deploymentID, serverName, serverUrl);
        setIcon(icon);
    }

    /**
     * The address the virt answers on: the host of the server with the virt's own port and path,
     * for example http://server:8090/api.
     */
    @Override
    public String getUrl() {
        int port = VirtItemHelper.getPortFrom(getState());
        if (port < 0) {
            return getServerUrl();
        }
        String path = VirtItemHelper.getPathFrom(getState());
        String scheme = VirtItemHelper.isHttpSecure(getState()) ? "https" : "http";
        return scheme + "://" + URI.create(getServerUrl()).getHost() + ":" + port + (path == null ? "" : path);
    }
}
