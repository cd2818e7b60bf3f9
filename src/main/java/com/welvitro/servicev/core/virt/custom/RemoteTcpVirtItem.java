package com.welvitro.servicev.core.virt.custom;

import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.virt.RemoteVirtItem;

import java.net.URI;

/**
 * A TCP virt deployed on a virt server.
 */
public class RemoteTcpVirtItem extends RemoteVirtItem {

    public RemoteTcpVirtItem(RemoteVirtState state, String deploymentID, String serverName, String serverUrl) {
        super(state, deploymentID, serverName, serverUrl);
    }

    /**
     * The socket the virt listens on: the host of the server with the virt's port, for example
     * server:10090.
     */
    @Override
    public String getUrl() {
        int port = VirtItemHelper.getPortFrom(getState());
        if (port < 0) {
            return getServerUrl();
        }
        return URI.create(getServerUrl()).getHost() + ":" + port;
    }
}
