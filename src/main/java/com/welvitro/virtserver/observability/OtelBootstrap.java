/*
 * Builds the process's OpenTelemetry instance once, from OtelSettings, and hands it to other
 * components. When disabled it exposes the no-op implementation and leaves sdk null, which is what
 * isEnabled reports, so dependants such as metric registration skip their work. When enabled it
 * auto-configures the SDK from properties derived from the settings and registers it globally,
 * with trace and log export turned off. shutdown closes the SDK and does nothing when disabled.
 */
package com.welvitro.virtserver.observability;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.virtserver.config.OtelSettings;

import io.opentelemetry.api.OpenTelemetry;
import io.opentelemetry.sdk.OpenTelemetrySdk;
import io.opentelemetry.sdk.autoconfigure.AutoConfiguredOpenTelemetrySdk;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bootstraps the OpenTelemetry SDK.
 *
 * When OTel is enabled (otelConfiguration.enabled=true),
 * builds an SDK that exports metrics through the configured exporter.
 *
 * When disabled, {@link #get()} returns {@link OpenTelemetry#noop()},
 * so all instrument calls are no-ops.
 */
@Singleton
public class OtelBootstrap {

    private static final Logger LOG = LoggerFactory.getLogger(OtelBootstrap.class);

    private final OpenTelemetry openTelemetry;
    private final OpenTelemetrySdk sdk;

    @Inject
    public OtelBootstrap(OtelSettings settings) {
        if (!settings.isEnabled()) {
            LOG.info("OpenTelemetry metrics disabled (set otelConfiguration.enabled=true to enable)");
            this.openTelemetry = OpenTelemetry.noop();
            this.sdk = null;
            return;
        }

        // The properties supplier feeds the values from buildProperties to auto-configuration.
        // setResultAsGlobal makes code that uses the global OpenTelemetry accessor see this same
        // SDK.
        this.sdk = AutoConfiguredOpenTelemetrySdk.builder()
                .addPropertiesSupplier(() -> buildProperties(settings))
                .setResultAsGlobal()
                .build()
                .getOpenTelemetrySdk();

        // get and shutdown refer to one object, so closing the SDK stops the exporter that callers
        // obtained through get.
        this.openTelemetry = sdk;

        LOG.info("OpenTelemetry initialized (exporting=true, exporter={}, serviceName={}, intervalMs={})",
                settings.getMetricsExporter(), settings.getServiceName(), settings.getExportIntervalMs());
    }

    private static Map<String, String> buildProperties(OtelSettings settings) {
        Map<String, String> props = new HashMap<>();
        props.put("otel.metrics.exporter", settings.getMetricsExporter());
        props.put("otel.service.name", settings.getServiceName());
        // The interval is passed as plain milliseconds, for example 60000.
        props.put("otel.metric.export.interval", String.valueOf(settings.getExportIntervalMs()));
        // A null or blank endpoint leaves the key out, so the exporter keeps its own default
        // endpoint.
        if (settings.getEndpoint() != null && !settings.getEndpoint().isBlank()) {
            props.put("otel.exporter.otlp.endpoint", settings.getEndpoint());
        }
        // Trace and log exporters are set to none, so only metrics leave the process.
        props.put("otel.traces.exporter", "none");
        props.put("otel.logs.exporter", "none");
        return props;
    }

    public OpenTelemetry get() {
        return openTelemetry;
    }

    public boolean isEnabled() {
        return sdk != null;
    }

    public void shutdown() {
        if (sdk != null) {
            sdk.close();
            LOG.info("OpenTelemetry SDK shut down");
        }
    }
}
