/*
 * Loads a JMX metric rule file and starts an OpenTelemetry JMX metric insight service, all inside
 * the constructor. It uses the OtelBootstrap instance injected into it and does nothing when that
 * bootstrap reports disabled. A missing file, or any exception while parsing or starting, is
 * logged as a warning and leaves the server running without these metrics.
 */
package com.welvitro.virtserver.observability;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.virtserver.config.OtelSettings;

import io.opentelemetry.instrumentation.jmx.engine.JmxMetricInsight;
import io.opentelemetry.instrumentation.jmx.engine.MetricConfiguration;
import io.opentelemetry.instrumentation.jmx.yaml.RuleParser;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts {@link JmxMetricInsight} to scrape Jetty MBeans and export
 * them as OTel instruments.
 *
 * Only active when OTel is enabled. Uses the configured JMX metrics config path,
 * or jetty-jmx-metrics.yaml in the virt-server data directory when none is set.
 */
@Singleton
public class JmxMetricInsightBootstrap {

    private static final Logger LOG = LoggerFactory.getLogger(JmxMetricInsightBootstrap.class);
    private static final String JMX_METRICS_FILE = "jetty-jmx-metrics.yaml";

    @Inject
    public JmxMetricInsightBootstrap(OtelBootstrap otel, OtelSettings settings) {
        if (!otel.isEnabled()) {
            return;
        }

        Path configFile = resolveConfigPath(settings);

        // Existence is checked first so that a missing default file gives a clear warning instead
        // of an exception from opening the stream.
        if (!Files.exists(configFile)) {
            LOG.warn("JMX metrics config file not found at '{}'; skipping JMX metric insight", configFile);
            return;
        }

        try (InputStream stream = Files.newInputStream(configFile)) {
            MetricConfiguration config = new MetricConfiguration();
            // Rules parsed from the YAML stream are added into config, and the path string is
            // passed along to identify the source.
            RuleParser.get().addMetricDefsTo(config, stream, configFile.toString());
            // The scrape service reuses the configured export interval and the enabled
            // OpenTelemetry instance from the bootstrap.
            JmxMetricInsight insight = JmxMetricInsight.createService(otel.get(),
                    settings.getExportIntervalMs());
            insight.startLocal(config);
            LOG.info("Jetty JMX metric insight started (config={})", configFile);
        } catch (Exception e) {
            LOG.warn("Failed to start Jetty JMX metric insight", e);
        }
    }

    private static Path resolveConfigPath(OtelSettings settings) {
        String customPath = settings.getJmxMetricsConfigPath();
        // A blank setting counts as unset: "  " falls back to jetty-jmx-metrics.yaml under the
        // virt-server data directory.
        if (customPath != null && !customPath.isBlank()) {
            return Path.of(customPath);
        }
        return ReadyApiPaths.relativeToReadyApiDataDir("virt-server", JMX_METRICS_FILE);
    }
}
