/*
 * Wraps the shared test injector in a child injector that adds the licence Guice module with a
 * VirtServer module configuration, the config file path, a licence audit log that ignores events,
 * and the product info. With no licence loaded, the licence GET returns details whose issuer is
 * NO_LICENSE, and activation with an access key throws. Analytics also report disabled even after
 * the configuration turns them on. The diagnostics test writes a small YAML configuration with a
 * database password, then checks that the archive's configuration lacks that password and that
 * audit.json and metadata.json are present.
 */
package com.welvitro.virtserver.resources;

import static com.welvitro.virtserver.resources.VirtServerTestWiring.ADMIN;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.as;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.body;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.name.Names;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.license.LicensedModule;
import com.welvitro.readyapi.license.audit.LicenseAuditLog;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.virtserver.VirtServerLicenseInitializerModule;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.gen.resource.published.model.ActivationInfo;
import com.welvitro.virtserver.gen.resource.published.model.NoLicenseDetails;
import com.welvitro.virtserver.license.VirtServerLicenseGuiceModule;
import com.welvitro.virtserver.resources.published.LicenseResource;
import com.welvitro.virtserver.resources.v3.AnalyticsResourceV3;
import com.welvitro.virtserver.resources.v3.diagnostics.DiagnosticsCollector;

import jakarta.ws.rs.WebApplicationException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Licence routes answer with the refusal of the licence stand-in (no licence, activation
 * refused), so analytics stay off; the diagnostics archive holds the masked configuration, metadata and the audit log.
 */
class LicenseAndDiagnosticsTest {
    private static Injector injector;

    @BeforeAll
    static void wire() throws Exception {
        LicenseModuleConfiguration licence = new LicenseModuleConfiguration(LicensedModule.VirtServer,
                LicensedModule.VirtServer.getModernName(), "1.0.0", "vs_project_", 60);
        // createChildInjector keeps every base binding and adds only the licence pieces; the child
        // is static, so all three tests share it.
        injector = VirtServerTestWiring.injector().createChildInjector(new VirtServerLicenseGuiceModule(licence), new AbstractModule() {
            @Override
            protected void configure() {
                // Points at the shared test config file, the same file the diagnostics test
                // overwrites before collecting.
                bind(String.class).annotatedWith(Names.named("configFilePath")).toInstance(VirtServerTestWiring.configFile.toString());
                // A lambda that drops every event, so licence actions record no audit entries.
                bind(LicenseAuditLog.class).toInstance(event -> {});
                bind(ProductInfo.class).toInstance(VirtServerLicenseInitializerModule.VirtServerProductInfo.getInstance());
            }
        });
    }

    @Test
    void licenceRoutesAnswerWithoutLicence() {
        LicenseResource licenses = injector.getInstance(LicenseResource.class);

        Object details = licenses.licenseGet(as(ADMIN), request(null)).getEntity();
        assertEquals(NoLicenseDetails.IssuerEnum.NO_LICENSE, ((NoLicenseDetails) details).getIssuer());

        ActivationInfo activation = new ActivationInfo();
        activation.setAccessKey("key");
        // Activation is refused by a thrown WebApplicationException, not by an error status in a
        // Response.
        assertThrows(WebApplicationException.class, () -> licenses.licensePost(activation, as(ADMIN), request(null)));
    }

    @Test
    void analyticsParametersAreOffWithoutLicence() throws Exception {
        // Analytics are switched on first, so the disabled answer cannot be explained by the
        // setting alone.
        injector.getInstance(VirtServerConfigurationContainer.class).setAnalyticsEnabled(true);
        String parameters = body(injector.getInstance(AnalyticsResourceV3.class).getAnalyticsInfo(as(ADMIN), request(null)));
        // Spaces are stripped so the check holds for compact JSON and for JSON written with a
        // space after the colon.
        assertTrue(parameters.replace(" ", "").contains("\"enabled\":false"), parameters);
    }

    @Test
    void diagnosticsArchiveHoldsConfigurationMetadataAndAudit() throws Exception {
        // Replaces the config file with a database section whose password must not appear in the
        // archive.
        Files.writeString(VirtServerTestWiring.configFile, "database:\n  url: jdbc:h2:mem:virtserver-test\n  password: hidden-secret\n");
        File archive = injector.getInstance(DiagnosticsCollector.class).createArchive();
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(archive)) {
            zip.stream().map(ZipEntry::getName).forEach(names::add);
            // The first .yml entry is taken as the configuration; orElseThrow fails the test when
            // the archive has none.
            ZipEntry configuration = zip.stream().filter(e -> e.getName().endsWith(".yml")).findFirst().orElseThrow();
            String masked = new String(zip.getInputStream(configuration).readAllBytes());
            assertFalse(masked.contains("hidden-secret"), masked);
        }
        // Names were copied out inside the try because the ZipFile is closed by this point.
        assertTrue(names.contains("audit.json"), names.toString());
        assertTrue(names.contains("metadata.json"), names.toString());
    }
}
