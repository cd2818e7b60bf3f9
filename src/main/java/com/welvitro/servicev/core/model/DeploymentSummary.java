/*
 * Describes one deployed virtual service and forwards its runtime activity to a RemoteVirtState:
 * request and response counts, assertion results, data source statuses and the response delay
 * property. Request and response logging also posts asynchronous count-update events keyed by the
 * deployment ID. Most methods dereference virtItem, so they need the state object passed to the
 * full constructor; the no-argument constructor leaves it null.
 */
package com.welvitro.servicev.core.model;

import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.welvitro.ready.core.EventBus;
import com.welvitro.servicev.event.VirtRequestAmountUpdateMessage;
import com.welvitro.servicev.event.VirtResponseAmountUpdateMessage;

import java.time.Instant;
import java.util.List;

import javax.annotation.Nullable;

public class DeploymentSummary {
    private final String deploymentID;
    private String contentType;
    private String userId;
    private RemoteVirtState virtItem;
    private Instant dateDeployed;
    /**
     * Excluded from JSON output, as is virt, so neither the password nor the Virt object is
     * serialized with the summary.
     */
    @JsonIgnore
    private String projectPassword;
    @JsonIgnore
    private Virt virt;

    public DeploymentSummary() {
        deploymentID = "-----";
    }

    public DeploymentSummary(RemoteVirtState virtItem, String contentType, String deploymentID, String userId, String projectPassword) {
        this.virtItem = virtItem;
        this.contentType = contentType;
        this.deploymentID = deploymentID;
        this.userId = userId;
        this.projectPassword = projectPassword;
    }

    /**
     * Besides storing virt, pushes the combined delay to the state: a latency of 200 plus a
     * minimum application delay of 50 stores "250".
     */
    public void setVirt(Virt virt) {
        this.virt = virt;
        setResponseDelayMilliseconds(virt.getConstraints().getLatency()
                + virt.getConstraints().getMinApplicationDelay());
    }

    public void setResponseDelayMilliseconds(long responseDelayMilliseconds) {
        // Stored as a decimal string in the state's property map, replacing any earlier value.
        virtItem.setProperty("responseDelayMilliseconds", Long.toString(responseDelayMilliseconds));
    }

    @Nullable
    public Virt getVirt() {
        return virt;
    }

    public RemoteVirtState getVirtItem() {
        return virtItem;
    }


    public String getContentType() {
        return contentType;
    }

    public String getDeploymentID() {
        return deploymentID;
    }

    public void setName(String name) {
        virtItem.setTitle(name);
    }

    /**
     * Counts one sent response, files the results under the current title, then notifies
     * listeners. The deploymentID must parse as a long, or NumberFormatException is thrown after
     * the count has already been raised.
     */
    public void addAssertionResults(List<VirtAssertionResult> assertionResults) {
        virtItem.addResponse();
        virtItem.getVirtAssertionsSummary().addAssertionResults(virtItem.getTitle(), assertionResults);
        EventBus.getEventBus().postAsync(new VirtResponseAmountUpdateMessage(Long.parseLong(deploymentID)));
    }

    public void clearAssertionResults() {
        virtItem.getVirtAssertionsSummary().clear();
    }

    /**
     * Same order and numeric ID rule as addAssertionResults, but raising the received-request
     * count.
     */
    public void logRequest() {
        virtItem.addRequest();
        EventBus.getEventBus().postAsync(new VirtRequestAmountUpdateMessage(Long.parseLong(deploymentID)));
    }

    public void addDataSourceStatus(DataSourceStatus dataSourceStatus) {
        virtItem.addDataSourceStatus(dataSourceStatus);
    }

    /**
     * Returns epoch milliseconds, or 0 when no date has been set.
     */
    public long getDateDeployed() {
        if (dateDeployed != null) {
            return dateDeployed.toEpochMilli();
        }
        return 0;
    }

    public void setDateDeployed(Instant dateDeployed) {
        this.dateDeployed = dateDeployed;
    }

    public void setDateDeployed(long epochMillis) {
        dateDeployed = Instant.ofEpochMilli(epochMillis);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns null instead of failing when no state object is present.
     */
    public String getVirtID() {
        return virtItem == null ? null : virtItem.getVirtID();
    }

    public void setVirtID(String virtID) {
    }

    public String getProjectPassword() {
        return projectPassword;
    }
}
