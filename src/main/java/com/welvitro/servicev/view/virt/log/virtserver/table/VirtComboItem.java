package com.welvitro.servicev.view.virt.log.virtserver.table;

import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.RemoteVirtState;

/**
 * A deployment of the VirtServer in the log view's combo box, shown by its virt's title.
 */
public class VirtComboItem {

    private final DeploymentSummary deployment;

    public VirtComboItem(DeploymentSummary deployment) {
        this.deployment = deployment;
    }

    public String getDeploymentID() {
        return deployment.getDeploymentID();
    }

    public RemoteVirtState getVirt() {
        return deployment.getVirtItem();
    }

    @Override
    public String toString() {
        RemoteVirtState virt = deployment.getVirtItem();
        return virt == null || virt.getTitle() == null ? deployment.getDeploymentID() : virt.getTitle();
    }
}
