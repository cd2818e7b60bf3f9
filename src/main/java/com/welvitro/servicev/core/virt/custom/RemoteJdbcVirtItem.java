package com.welvitro.servicev.core.virt.custom;

import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.virt.RemoteVirtItem;

import java.net.URI;

/**
 * A JDBC virt deployed on a virt server.
 */
public class RemoteJdbcVirtItem extends RemoteVirtItem {

    public RemoteJdbcVirtItem(RemoteVirtState state, String deploymentID, String serverName, String serverUrl) {
        super(state, deploymentID, serverName, serverUrl);
    }

    /**
     * The URL a client gives the virt driver: the host of the server with the virt's port, for
     * example jdbc:servicev://server:10080.
     */
    @Override
    public String getUrl() {
        int port = VirtItemHelper.getPortFrom(getState());
        if (port < 0) {
            return getServerUrl();
        }
        return "jdbc:servicev://" + URI.create(getServerUrl()).getHost() + ":" + port;
    }
}
