/*
 * Every reading getter goes to the RemoteVirtState last handed in, so counters, running flag,
 * running time, properties and data source statuses change as soon as updateFrom swaps the state.
 * Title and description are copied out of the state by init and stay as copied until init runs
 * again. Deployment id, server name and server URL are fixed at construction.
 */
package com.welvitro.servicev.core.virt;

import com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus;
import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.VirtItem;

import java.util.List;
import java.util.Map;

/**
 * A virt deployed on a virt server, shown from the last state the server reported.
 */
public class RemoteVirtItem extends AbstractVirtItem {
    /**
     * Volatile so that a state assigned by updateFrom on one thread is seen by getters on another;
     * each getter reads it once, but a caller making several calls may get values from two
     * different states.
     */
    private volatile RemoteVirtState state;
    private final String deploymentID;
    private final String serverName;
    private final String serverUrl;

    /**
     * The virt id comes from this first state and stays fixed; later states passed to updateFrom
     * are not checked against it. Title and description stay null until init is called.
     */
    public RemoteVirtItem(RemoteVirtState state, String deploymentID, String serverName, String serverUrl) {
        super(state.getVirtID());
        this.state = state;
        this.deploymentID = deploymentID;
        this.serverName = serverName;
        this.serverUrl = serverUrl;
    }

    /**
     * Takes title and description from the reported state.
     */
    public void init() {
        setTitle(state.getTitle());
        setDescription(state.getDescription());
    }

    public String getDeploymentID() {
        return deploymentID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public RemoteVirtState getState() {
        return state;
    }

    public List<DeploymentTag> getTags() {
        return state.getTags();
    }

    @Override
    public void updateFrom(RemoteVirtState state) {
        // Assign before init, so init copies title and description from the new state and not the
        // old one.
        this.state = state;
        init();
    }

    @Override
    public void updateFrom(VirtItem item) {
        // Another remote item hands over its whole state; any other item gives only its title and
        // description, leaving this item's state and counters as they were.
        if (item instanceof RemoteVirtItem) {
            updateFrom(((RemoteVirtItem) item).getState());
        } else {
            setTitle(item.getTitle());
            setDescription(item.getDescription());
        }
    }

    /**
     * The virt runs on the server; there is no local one.
     */
    @Override
    public Virt getVirt() {
        return null;
    }

    @Override
    public boolean isRunning() {
        return state.isRunning();
    }

    @Override
    public long getReceived() {
        return state.getReceived();
    }

    @Override
    public long getSent() {
        return state.getSent();
    }

    @Override
    public long getErrors() {
        return state.getErrors();
    }

    @Override
    public AssertionSummaryContainer getVirtAssertionsSummary() {
        return state.getVirtAssertionsSummary();
    }

    @Override
    public Map<String, String> getVirtPropertiesMap() {
        return state.getVirtPropertiesMap();
    }

    @Override
    public Map<String, DataSourceStatus> getDataSourceStatuses() {
        return state.getDataSourceStatuses();
    }

    @Override
    public long getStartTime() {
        return state.getStartTime();
    }

    @Override
    public String getTime() {
        return state.getTimeRunning();
    }

    /**
     * The running time is worked out from the state on each call.
     */
    @Override
    public void updateTime() {
    }

    @Override
    public String getLocation() {
        // The location is the name of the server, where local items give localhost.
        return serverName;
    }

    /**
     * The address of the server the virt is deployed on.
     */
    @Override
    public String getUrl() {
        return serverUrl;
    }

    @Override
    public boolean getAutoStart() {
        return VirtItemHelper.isAutoStartVirt(state);
    }

    @Override
    public boolean hasCoverage() {
        return false;
    }

    @Override
    public boolean isTitleEditable() {
        return false;
    }

    /**
     * A remote item holds no local resources.
     */
    @Override
    public void release() {
    }
}
