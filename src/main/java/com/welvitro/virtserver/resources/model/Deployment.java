/*
 * Ties one deployed virtual service to its summary, to the builder that owns its engine, and to
 * its runtime VirtRunner, and keeps a bounded log of recent transactions. The lifecycle calls run
 * in order: prepare creates the runner and marks the virt item as starting, startVirt runs it and
 * records the start time, stop stops it and clears the runner, and release frees builder and
 * project resources. The @Handler methods receive engine events and act only when the event's virt
 * is this deployment's virt instance. They update the running flags, request counts, assertion
 * results, data source status and the transaction deque.
 */
package com.welvitro.virtserver.resources.model;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.ready.virt.datasource.VirtDataSources;
import com.eviware.soapui.ready.virt.datasource.impl.DataSourceUpdatedMessage;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.TcpVirt;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.http.impl.SerializableMockResultMessageExchange;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockMessageExchange;
import com.welvitro.servicev.core.model.impl.jms.MessageRoute;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockMessageExchange;
import com.welvitro.servicev.event.SvpOnRequestMessage;
import com.welvitro.servicev.event.SvpOnResponseMessage;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;
import com.welvitro.servicev.event.VirtStartedMessage;
import com.welvitro.servicev.event.VirtStartupFinishedMessage;

import java.util.concurrent.ConcurrentLinkedDeque;

import javax.annotation.Nullable;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An encapsulation of all the objects connected to a Deployment
 *
 */
public class Deployment {

    private static final Logger log = LoggerFactory.getLogger(Deployment.class);

    /**
     * Read on every logged response to get the current transaction log limit.
     */
    private ConfigurationContainer configurationContainer;

    private final DeploymentSummary deploymentSummary;

    /**
     * Supplies svpEngine for the lifecycle calls and is released together with this deployment.
     */
    private final DeploymentBuilder builder;

    /**
     * Set by prepare and cleared by stop, so it is null before preparation and after stopping.
     */
    private VirtRunner virtRunner;

    /**
     * Concurrent deque, so handlers can append while readers iterate; newest entries sit at the
     * tail and the oldest are polled from the head.
     */
    private final ConcurrentLinkedDeque<SerializableMockResultMessageExchange> transactions = new ConcurrentLinkedDeque<>();

    /**
     * Package visibility needed to have objects come from the builder
     *
     * Use {@link DeploymentBuilder} to create instances
     *
     * @param builder to hold on to
     */
    Deployment(DeploymentBuilder builder, DeploymentSummary deploymentSummary, ConfigurationContainer configurationContainer)
    {
        this.builder = builder;
        this.deploymentSummary = deploymentSummary;
        this.configurationContainer = configurationContainer;
    }

    /**
     * Allows the deployment to clean up after itself
     */
    public void release() {
        // The builder is released first; then the virt's project is released and a deletion
        // message is posted for the mock service.
        builder.release();
        Virt virt = deploymentSummary.getVirt();
        // A summary without a virt has no project to release.
        if (virt != null) {
            GenericMockService genericMockService = virt.getGenericMockService();
            genericMockService.getProject().release();
            EventBus.getEventBus().post(new ModelItemDeletionMessage(genericMockService));
        }
    }

    public Virt getVirt() {
        return deploymentSummary.getVirt();
    }

    public DeploymentSummary getDeploymentSummary() {
        return deploymentSummary;
    }

    public String getDeploymentID() {
        return deploymentSummary.getDeploymentID();
    }

    public VirtRunner startVirt() throws Exception {

        // Requires prepare to have set virtRunner; the startup flag and the start time change only
        // if run returns without throwing.
        builder.svpEngine.run(virtRunner);
        deploymentSummary.getVirtItem().setRunningStartup(false);
        deploymentSummary.getVirtItem().setStartTime(System.currentTimeMillis());
        // Deployment IDs are parsed as numbers here; a non-numeric ID makes parseLong throw
        // NumberFormatException.
        EventBus.getEventBus().post(new VirtStartupFinishedMessage(Long.parseLong(getDeploymentID())));

        return virtRunner;
    }

    public void prepare() throws SvpException {
        // The runner must exist before the item is flagged as starting and running, with its timer
        // and counter reset, and before the start is announced.
        virtRunner = builder.svpEngine.prepare(getVirt());
        deploymentSummary.getVirtItem().setRunningStartup(true);
        deploymentSummary.getVirtItem().setRunningAndResetTimerAndCounter(true);
        EventBus.getEventBus().post(new VirtStartedMessage(Long.parseLong(getDeploymentID())));
    }

    public void stop() {
        try {
            builder.svpEngine.stop(virtRunner);
        } catch (SvpException e) {
            // Stop failures are logged and swallowed, so callers never see them.
            log.error("Failed to stop the virtual service [" + virtRunner.getVirt().getName() + "] - ignoring; " + e.getMessage());
        } finally {
            // The runner is dropped even when stopping fails, so the next prepare always creates a
            // new one.
            virtRunner = null;
        }
    }

    public void updatePort(int port) {
        Virt virt = deploymentSummary.getVirt();
        // Only TCP virts carry a port here; for other virt types the call does nothing.
        if (virt instanceof TcpVirt) {
            ((TcpVirt) virt).setPort(port);
            VirtItemHelper.setPortOn(deploymentSummary.getVirtItem(), port);
        }
    }

    public void updateAutoStart(boolean autoStart) {
        Virt virt = deploymentSummary.getVirt();
        // The virt item flag below is updated even when the summary has no virt.
        if (virt != null) {
            virt.setAutoStart(autoStart);
        }
        VirtItemHelper.setAutoStartVirt(deploymentSummary.getVirtItem(), autoStart);
    }

    public ConcurrentLinkedDeque<SerializableMockResultMessageExchange> getTransactions() {
        return transactions;
    }

    @Nullable
    public VirtRunner getVirtRunner() {
        return virtRunner;
    }

    @Nullable
    public MessageExchange getMessageExchangeByTimestamp(long timestamp) {
        // Scans from oldest to newest and returns the first exchange with exactly that timestamp,
        // or null when none matches.
        for (SerializableMockResultMessageExchange me : transactions) {
            if(me.getTimestamp() == timestamp) {
                return me;
            }
        }
        return null;
    }


    @Handler
    public void handleOnStartMessage(SvpOnVirtStartMessage onStartMessage)
    {
        // Compared by identity, so events for an equal but different virt instance are ignored.
        if (isThisMessageForMe(onStartMessage.getVirtRunner().getVirt())) {
            deploymentSummary.getVirtItem().setRunningStartup(true);
            deploymentSummary.getVirtItem().setRunningAndResetTimerAndCounter(true);

            // A new start discards the previous run's transactions and assertion results.
            transactions.clear();
            deploymentSummary.clearAssertionResults();
        }
    }

    @Handler
    public void handleOnStopMessage(SvpOnVirtStopMessage onStopMessage)
    {
        if (isThisMessageForMe(onStopMessage.getVirtRunner().getVirt())) {
            deploymentSummary.getVirtItem().setRunningStartup(false);
            deploymentSummary.getVirtItem().setRunningAndResetTimerAndCounter(false);
        }
    }


    @Handler
    public void handleOnRequestMessage(SvpOnRequestMessage onRequestMessage)
    {
        if (isThisMessageForMe(onRequestMessage.getVirtRunner().getVirt())) {
            // Counts the request on the summary; the exchange itself is logged only when the
            // response arrives.
            deploymentSummary.logRequest();
        }
    }

    @Handler
    public void handleOnResponseMessage(SvpOnResponseMessage onResponseMessage)
    {
        if (isThisMessageForMe(onResponseMessage.getVirtRunner().getVirt())) {
            // Assertion results are stored even when transaction logging is disabled.
            deploymentSummary.addAssertionResults(onResponseMessage.getVirtAssertionResults());
            logTransaction(onResponseMessage);
        }
    }

    private void logTransaction(SvpOnResponseMessage onResponseMessage) {
        int maxTransactions = configurationContainer.getMaxTransactionLog();
        // A limit of zero turns transaction logging off entirely.
        if(maxTransactions == 0) {
            return;
        }

        // The MessageRoute container is tested before the exchange types; each branch wraps its
        // source in a SerializableMockResultMessageExchange.
        if(onResponseMessage.getMessageContainer() instanceof MessageRoute) {
            transactions.add(new SerializableMockResultMessageExchange((MessageRoute) onResponseMessage.getMessageContainer()));
        } else if(onResponseMessage.getMessageExchange() instanceof JdbcMockMessageExchange) {
            transactions.add(new SerializableMockResultMessageExchange((JdbcMockMessageExchange) onResponseMessage.getMessageExchange()));
        } else if(onResponseMessage.getMessageExchange() instanceof TcpMockMessageExchange) {
            transactions.add(new SerializableMockResultMessageExchange((TcpMockMessageExchange) onResponseMessage.getMessageExchange()));
        } else if(onResponseMessage.getMessageExchange() instanceof MockResultMessageExchange) {
            transactions.add(new SerializableMockResultMessageExchange((MockResultMessageExchange) onResponseMessage.getMessageExchange()));
        } else {
            // Unrecognised exchange types are not stored, and the trim step is skipped.
            log.error("Unknown transaction type in onResponseMessage " + onResponseMessage);
            return;
        }

        // Trims from the head: with a limit of 3 and 4 stored entries, one poll drops the oldest
        // and keeps the last 3.
        while(transactions.size() > maxTransactions) {
            transactions.poll();
        }
    }

    @Handler
    public void handleDataSourceLoopMessage(DataSourceUpdatedMessage message) {
        // Requires the summary to hold a virt; only SvpMockService instances have data sources to
        // check.
        GenericMockService mockService = getVirt().getGenericMockService();
        if(mockService instanceof SvpMockService) {
            VirtDataSources dataSources = ((SvpMockService) mockService).getDataSources();
            // The identity check accepts the update only if it is for the source registered under
            // that name on this service, not for a same-named source elsewhere.
            if(dataSources.getVirtDataSource(message.getDataSource().getName()) == message.getDataSource()) {
                deploymentSummary.addDataSourceStatus(message.getDataSourceStatus());
            }
        }
    }

    private boolean isThisMessageForMe(Virt virt) {
        // Reference equality, not equals, decides whether an event belongs to this deployment.
        return deploymentSummary.getVirt() == virt;
    }
}
