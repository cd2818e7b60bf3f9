/*
 * Builds the Dropwizard bootstrap for VirtServer, parses the main YAML file into a
 * VirtServerConfiguration, and applies a flat override file found next to it. The constructor runs
 * these steps in a fixed order: create the bootstrap, load and override the configuration, then
 * configure logging only if loading produced an object. Parsing goes through
 * VirtServerConfigurationFactory, wrapped with environment-variable substitution. Each override
 * value is type-checked before its setter is called. initBootstrap reuses the same bootstrap to
 * run the Dropwizard command line.
 */
package com.welvitro.virtserver.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.virtserver.OsSensitiveEnvironmentVariableSubstitutor;
import com.welvitro.virtserver.VirtServer;
import com.welvitro.virtserver.util.ExitHandler;

import io.dropwizard.configuration.ConfigurationException;
import io.dropwizard.configuration.ConfigurationFactory;
import io.dropwizard.configuration.ConfigurationFactoryFactory;
import io.dropwizard.configuration.ConfigurationSourceProvider;
import io.dropwizard.configuration.SubstitutingSourceProvider;
import io.dropwizard.core.cli.Cli;
import io.dropwizard.core.setup.Bootstrap;
import io.dropwizard.util.JarLocation;

import jakarta.validation.Validator;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

public class VirtServerConfigurationParser {
    /**
     * Logs under the VirtServer class name, so messages from here appear with the server's logger.
     */
    private static final Logger log = LoggerFactory.getLogger(VirtServer.class);

    private final VirtServer virtServer;
    private final String configFilePath;
    private final VirtServerConfiguration configuration;

    private Bootstrap<VirtServerConfiguration> bootstrap;

    public VirtServerConfigurationParser(VirtServer virtServer, String configFileFullPath) {
        this.virtServer = virtServer;
        this.configFilePath = configFileFullPath;
        // Must come before loadConfiguration, which reads the bootstrap field directly rather than
        // through this getter.
        getBootstrap();
        this.configuration = loadConfiguration();
        // A failed load yields null, and logging setup is then skipped.
        if (configuration != null) {
            initLogging(configuration);
        }
    }

    public void initBootstrap(String... arguments) {
        Bootstrap<VirtServerConfiguration> bootstrap = getBootstrap();
        Cli cli = new Cli(new JarLocation(getClass()), bootstrap, System.out, System.err);
        // cli.run returns a non-empty result when the command fails, and that leads to
        // ExitHandler.exit(-1).
        cli.run(arguments).ifPresent(ignore -> ExitHandler.exit(-1));
    }

    private Bootstrap<VirtServerConfiguration> getBootstrap() {
        // Created once and cached, so the constructor and initBootstrap share the same instance.
        // The source provider is wrapped after initialize, so the provider that initialize leaves
        // in place is the one given environment substitution.
        if (bootstrap == null) {
            bootstrap = new Bootstrap<>(virtServer);
            // Set before initialize. The constructor reference fits create(klass, validator,
            // mapper, prefix), so every parse through this bootstrap uses the connector-rewriting
            // factory.
            bootstrap.setConfigurationFactoryFactory(VirtServerConfigurationFactory::new);
            virtServer.initialize(bootstrap);
            bootstrap.registerMetrics();

            // wrap the current source provider to substitute environment variables
            bootstrap.setConfigurationSourceProvider(new SubstitutingSourceProvider(
                    bootstrap.getConfigurationSourceProvider(),
                    new OsSensitiveEnvironmentVariableSubstitutor()));
        }
        return bootstrap;
    }

    public VirtServerConfiguration getConfiguration() {
        return configuration;
    }

    private VirtServerConfiguration loadConfiguration() {

        // Stays null if reading fails; the exception is logged and not rethrown.
        VirtServerConfiguration configuration = null;
        try {
            // read configuration object from the file
            configuration = parseConfiguration(bootstrap.getConfigurationFactoryFactory(), bootstrap.getConfigurationSourceProvider(),
                    bootstrap.getValidatorFactory().getValidator(), virtServer.getConfigurationClass(), bootstrap.getObjectMapper());
        } catch (IOException | ConfigurationException e) {
            log.error("Failed to read the configuration file.");
            log.error(e.getMessage(), e);
        }

        // Runs even after a failed parse, with configuration possibly null.
        loadConfigurationOverrides(configuration);

        return configuration;
    }

    private VirtServerConfiguration parseConfiguration(ConfigurationFactoryFactory<VirtServerConfiguration> configurationFactoryFactory, ConfigurationSourceProvider provider, Validator validator, Class<VirtServerConfiguration> klass, ObjectMapper objectMapper) throws IOException, ConfigurationException {
        // "dw" is the property prefix handed to the factory, along with the bootstrap's validator
        // and mapper.
        final ConfigurationFactory<VirtServerConfiguration> configurationFactory = configurationFactoryFactory.create(klass, validator, objectMapper, "dw");
        return configurationFactory.build(provider, configFilePath);
    }

    private void initLogging(VirtServerConfiguration configuration) {
        // Uses the bootstrap's metric registry and the application name from the VirtServer
        // instance.
        configuration.getLoggingFactory().configure(bootstrap.getMetricRegistry(), bootstrap.getApplication().getName());
    }

    private void loadConfigurationOverrides(VirtServerConfiguration configuration) {
        File configFile = new File(configFilePath);
        // The override file is looked up in the directory of the main file's absolute path. For
        // example, conf/virt-server.yml leads to virt-server-override.yml in that conf directory
        // resolved against the working directory.
        File overrideConfig = new File(configFile.getAbsoluteFile().getParent() + File.separator + "virt-server-override.yml");
        if (overrideConfig.exists()) {
            try {
                Yaml yaml = new Yaml();
                // The file is read as one flat map, so proxy and conditional-match keys such as
                // host or magicStringsTypeCasting sit at the top level beside the others, not in
                // nested sections. A top level that is not a map fails the cast and lands in the
                // catch below.
                Map<String, Object> values = yaml.load(new FileReader(overrideConfig));
                if (values != null) {
                    setOverrideForKey(values, "maxTransactionLog", value -> configuration.getVirtServer().setMaxTransactionLog(value), Integer.class);
                    setOverrideForKey(values, "enableHarLog", value -> configuration.getVirtLogSettings().setHarLogEnabled(value), Boolean.class);
                    setOverrideForKey(values, "usePrettyPrint", value -> configuration.getVirtLogSettings().setUsePrettyPrint(value), Boolean.class);
                    setOverrideForKey(values, "keepHarLogTime", value -> configuration.getVirtLogSettings().setKeepHarLogTime(value), Integer.class);
                    setOverrideForKey(values, "enableRemoveOldHarLogs", value -> configuration.getVirtLogSettings().setRemoveOldHarLogsEnabled(value), Boolean.class);
                    setOverrideForKey(values, "keepHarLogUnit", value -> configuration.getVirtLogSettings().setKeepHarLogUnit(value), String.class);
                    setOverrideForKey(values, "idleTimeout", value -> configuration.getVirtSecurityConfiguration().setIdleTimeout(value), Integer.class);
                    setOverrideForKey(values, "sessionTimeoutLimit", value -> configuration.getVirtSecurityConfiguration().setSessionTimeoutLimit(value), Integer.class);
                    setOverrideForKey(values, "sessionTimeLimitEnabled", value -> configuration.getVirtSecurityConfiguration().setSessionTimeLimitEnabled(value), Boolean.class);
                    setOverrideForKey(values, "passwordComplexityMode", value -> configuration.getVirtSecurityConfiguration().setPasswordComplexityMode(value), Boolean.class);
                    // Number is used so that both Integer and Long values from the YAML are
                    // accepted before longValue widens them.
                    setOverrideForKey(values, "lockoutTimeout", value -> configuration.getVirtSecurityConfiguration().setLockoutTimeout(value.longValue()), Number.class);
                    setOverrideForKey(values, "oldVersionsCompatibility", value -> configuration.getVirtSecurityConfiguration().setOldVersionsCompatibility(value), Boolean.class);
                    setOverrideForKey(values, "ldapProviderUrl", value -> configuration.getLdapConfiguration().setProviderUrl(value), String.class);
                    setOverrideForKey(values, "ldapDomain", value -> configuration.getLdapConfiguration().setLdapDomain(value), String.class );
                    setOverrideForKey(values, "oidcClientId", value -> configuration.getOidcConfiguration().setClientId(value), String.class );
                    setOverrideForKey(values, "oidcProviderUrl", value -> configuration.getOidcConfiguration().setProviderUrl(value), String.class );
                    setOverrideForKey(values, "oidcTokenRevocationUrl", value -> configuration.getOidcConfiguration().setTokenRevocationUrl(value), String.class );
                    setOverrideForKey(values, "oidcAuthorizationServerAudience", value -> configuration.getOidcConfiguration().setAuthorizationServerAudience(value), String.class );
                    setOverrideForKey(values, "oidcIdpSignOutUrl", value -> configuration.getOidcConfiguration().setIdpSignOutUrl(value), String.class );
                    setOverrideForKey(values, "oidcGroupNameField", value -> configuration.getOidcConfiguration().setGroupNameField(value), String.class );
                    setOverrideForKey(values, "oidcAdminGroupFilter", value -> configuration.getOidcConfiguration().setAdminGroupFilter(value), List.class );
                    setOverrideForKey(values, "oidcUserGroupFilter", value -> configuration.getOidcConfiguration().setUserGroupFilter(value), List.class );

                    overrideProxyConfiguration(values, configuration);

                    overrideConditionalMatchConfiguration(values, configuration);
                }
            } catch (Exception e) {
                log.error("Could not read override settings, falling back to standard settings", e);
            }
        }
    }

    /**
     * An absent key leaves the setting as parsed. The check uses the runtime class of the YAML
     * value: an Integer matches Integer or Number, but a Double 5.0 for maxTransactionLog is
     * logged as illegal and skipped. For List only the container type is checked, not its
     * elements. A key with an empty value maps to null, and the getClass call then throws into the
     * caller's catch.
     */
    private <T> void setOverrideForKey(Map<String, Object> values, String key, Consumer<T> virtServerConfigurationConsumer, Class<T> type) {
        if (values.containsKey(key)) {
            Object value = values.get(key);
            if (type.isAssignableFrom(value.getClass())) {
                @SuppressWarnings("unchecked")
                T t = (T) value;
                virtServerConfigurationConsumer.accept(t);
            } else {
                log.warn("Illegal value {} for key {}", value, key);
            }
        }
    }

    private void overrideProxyConfiguration(Map<String, Object> values, VirtServerConfiguration configuration) {
        setOverrideForKey(values, "mode", value -> configuration.getProxyConfiguration().setMode(value), String.class);
        setOverrideForKey(values, "type", value -> configuration.getProxyConfiguration().setType(value), String.class);
        setOverrideForKey(values, "host", value -> configuration.getProxyConfiguration().setHost(value), String.class);
        // Port is expected as a string: port: "8080" is applied, while an unquoted port: 8080
        // loads as an Integer and is only logged as illegal.
        setOverrideForKey(values, "port", value -> configuration.getProxyConfiguration().setPort(value), String.class);
        setOverrideForKey(values, "excludes", value -> configuration.getProxyConfiguration().setExcludes(value), List.class);
        setOverrideForKey(values, "username", value -> configuration.getProxyConfiguration().setUsername(value), String.class);
        setOverrideForKey(values, "password", value -> configuration.getProxyConfiguration().setPassword(value), String.class);
    }

    /**
     * Both keys are plain booleans; YAML true or false load as Boolean and pass the check.
     */
    private void overrideConditionalMatchConfiguration(Map<String, Object> values, VirtServerConfiguration configuration) {
        setOverrideForKey(values, "defaultResponsePerSignature", value -> configuration.getConditionalMatchConfiguration().setDefaultResponsePerSignature(value), Boolean.class);
        setOverrideForKey(values, "magicStringsTypeCasting", value -> configuration.getConditionalMatchConfiguration().setMagicStringsTypeCasting(value), Boolean.class);
    }
}
