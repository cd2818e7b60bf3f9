package com.welvitro.servicev.core.virt.custom;

import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.virt.RemoteVirtItem;

import javax.swing.Icon;

/**
 * A deployed virt of a custom mock service kind (JMS), shown with the given icon.
 */
public class RemoteCustomVirtItem extends RemoteVirtItem {

    public RemoteCustomVirtItem(RemoteVirtState state, String deploymentID, String serverName, String serverUrl, Icon icon) {
        super(state, deploymentID, serverName, serverUrl);
        setIcon(icon);
    }
}
