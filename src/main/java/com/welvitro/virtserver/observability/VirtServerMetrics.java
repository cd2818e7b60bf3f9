/*
 * Registers OpenTelemetry instruments that report server-wide and per-virt figures read from
 * DeploymentService. Every instrument is asynchronous: the SDK runs its callback at each
 * collection, so values reflect deployment state at export time and nothing is cached here.
 * Registration happens once in the constructor and is skipped when OtelBootstrap is disabled.
 */
package com.welvitro.virtserver.observability;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.virtserver.resources.model.Deployment;
import com.welvitro.virtserver.resources.v3.DeploymentService;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.metrics.Meter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class VirtServerMetrics  {

    private static final Logger LOG = LoggerFactory.getLogger(VirtServerMetrics.class);
    static final AttributeKey<String> DEPLOYMENT_ID = AttributeKey.stringKey("deployment_id");
    /**
     * Attribute key used to label every per-virt data point.
     */
    static final AttributeKey<String> VIRT_NAME = AttributeKey.stringKey("virt_name");

    private final DeploymentService deployments;

    @Inject
    public VirtServerMetrics(OtelBootstrap otel, DeploymentService deployments) {
        this.deployments = deployments;

        if (!otel.isEnabled()) {
            return;
        }

        // All instruments share this meter, whose scope name identifies the server's metrics.
        Meter meter = otel.get().getMeter("com.welvitro.virtserver");
        registerServerGauges(meter);
        registerPerVirtInstruments(meter);

        LOG.info("VirtServer OTel metrics registered");
    }

    private void registerServerGauges(Meter meter) {
        // The two gauges differ only in their source: the deployed count versus the running count
        // from DeploymentService.
        meter.gaugeBuilder("virtserver.virts.total")
                .ofLongs()
                .setDescription("Total number of deployed virtual services")
                .buildWithCallback(m -> m.record(deployments.deployedCount()));

        meter.gaugeBuilder("virtserver.virts.running")
                .ofLongs()
                .setDescription("Number of currently running virtual services")
                .buildWithCallback(m -> m.record(deployments.runningCount()));
    }

    private void registerPerVirtInstruments(Meter meter) {
        // The counter's callback records the cumulative received total as observed, not
        // increments, so values come straight from each virt's state.
        meter.counterBuilder("virtserver.virt.transactions")
                .setDescription("Total requests received per virtual service")
                .setUnit("{request}")
                .buildWithCallback(obs -> deployments.forEachDeployment((id, dep) -> {
                    // The deployment id argument goes unused; each point is labelled with the virt
                    // name from virtAttrs.
                    RemoteVirtState state = dep.getDeploymentSummary().getVirtItem();
                    obs.record(state.getReceived(), virtAttrs(dep));
                }));

        meter.gaugeBuilder("virtserver.virt.uptime")
                .ofLongs()
                .setDescription("Virtual service uptime in seconds")
                .setUnit("s")
                .buildWithCallback(obs -> deployments.forEachDeployment((id, dep) -> {
                    RemoteVirtState state = dep.getDeploymentSummary().getVirtItem();
                    // Uptime is reported only while a virt is running or starting, and only when a
                    // start time above zero is known; otherwise it is omitted for that cycle.
                    if (state.isRunning() || state.isRunningStartup()) {
                        long startTime = state.getStartTime();
                        if (startTime > 0) {
                            // Integer division truncates: a start 1,999 ms ago reports 1 second,
                            // and 10,000 ms reports 10.
                            long uptimeSec = (System.currentTimeMillis() - startTime) / 1000;
                            obs.record(uptimeSec, virtAttrs(dep));
                        }
                    }
                }));
    }

    private static Attributes virtAttrs(Deployment dep) {
        return Attributes.of(VIRT_NAME, dep.getVirt().getName());
    }
}
