/*
 * Builds the soapUI core for the virtualization server. After the base core is constructed, it
 * registers itself globally, refreshes proxy state from settings, and copies conditional-match and
 * SSL options from the server configuration into the core settings. It keeps a separate proxy
 * settings object for getProxySettings, answers false to shouldInitializePlugins, and starts
 * licensing through the SLM license service.
 */
package com.welvitro.virtserver.proxy;

import com.eviware.soapui.SoapUIProCore;
import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.impl.wsdl.support.http.ProxyUtils;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.settings.SSLSettings;
import com.eviware.soapui.support.SoapUIException;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.ui.toolbar.ReadyApiToolbarComponentRegistry;
import com.welvitro.readyapi.license.slm.SlmLicenseService;
import com.welvitro.virtserver.config.ConditionalMatchConfiguration;
import com.welvitro.virtserver.config.VirtSSLSettings;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;

import org.apache.commons.cli.CommandLine;

public class VirtServerSoupUICore extends SoapUIProCore {

    /**
     * May be null; getProxySettings then falls back to the general settings.
     */
    private final VirtServerProxySettings proxySettings;

    @Inject
    public VirtServerSoupUICore(
            Injector injector,
            CommandLine cmd,
            ReadyApiToolbarComponentRegistry toolbarComponentRegistry,
            @Named("commandLine") Boolean commandLine,
            @Named("settingsFile") String settingsFile, @Named("settingsPassword") String settingsPassword,
            VirtServerProxySettings proxySettings,
            VirtServerConfigurationContainer configurationContainer)
            throws SoapUIException {
        super(injector, cmd, toolbarComponentRegistry, commandLine, settingsFile, settingsPassword);
        this.proxySettings = proxySettings;
        // Registration must precede setVirtServerConfigurations, which reads settings through
        // ApplicationEnvironment.getSoapUICore() and would otherwise not necessarily reach this
        // core.
        ApplicationEnvironment.setSoapUICore(this, true);
        ProxyUtils.updateProxyFromSettings();
        setVirtServerConfigurations(configurationContainer);
    }

    private void setVirtServerConfigurations(VirtServerConfigurationContainer configurationContainer) {
        Settings settings = ApplicationEnvironment.getSoapUICore().getSettings();
        setConditionalMatcConfig(settings, configurationContainer.getConditionalMatchConfiguration());
        setVirtSslSettings(settings, configurationContainer.getSslSettings());
    }

    /**
     * A null section leaves both flags at their existing values; otherwise the two booleans are
     * copied into settings.
     */
    private void setConditionalMatcConfig(Settings settings, ConditionalMatchConfiguration conditionalMatchConfig) {
        if (conditionalMatchConfig == null) {
            return;
        }
        settings.setBoolean(VirtTransactionLogPrefs.CONDITIONAL_MATCH_MAGIC_STRINGS_TYPE_CASTING,
                conditionalMatchConfig.isMagicStringsTypeCasting());
        settings.setBoolean(VirtTransactionLogPrefs.DEFAULT_RESPONSE_PER_SIGNATURE,
                conditionalMatchConfig.isDefaultResponsePerSignature());

    }

    /**
     * Copies the keystore and truststore paths and passwords into the mock SSL entries; a null
     * section leaves the existing values untouched.
     */
    private void setVirtSslSettings(Settings settings, VirtSSLSettings virtSslSettings) {
        if (virtSslSettings == null) {
            return;
        }
        settings.setString(SSLSettings.MOCK_KEYSTORE, virtSslSettings.getVirtKeystorePath());
        settings.setString(SSLSettings.MOCK_KEYSTORE_PASSWORD, virtSslSettings.getVirtKeystorePassword());
        settings.setString(SSLSettings.MOCK_PASSWORD, virtSslSettings.getVirtKeyPassword());
        settings.setString(SSLSettings.MOCK_TRUSTSTORE, virtSslSettings.getVirtTrustStorePath());
        settings.setString(SSLSettings.MOCK_TRUSTSTORE_PASSWORD, virtSslSettings.getVirtTrustStorePassword());
    }

    public boolean shouldInitializePlugins() {
        return false;
    }

    public Settings getProxySettings() {
        if (proxySettings == null) {
            return getSettings();
        } else {
            return proxySettings;
        }
    }

    /**
     * Gets SlmLicenseService from the inherited Guice injector and calls its background
     * acquisition method.
     */
    protected void initializeLicenses(LicenseUserInterface licenseUserInterface) {
        injector.getInstance(SlmLicenseService.class).acquireLicenseInBackground();
    }
}
