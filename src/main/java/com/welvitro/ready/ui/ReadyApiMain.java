/*
 * Starts the desktop application in a fixed order. A static initializer sets up logging. Then
 * `main` applies a user system-properties file from the data directory, parses command-line
 * options and installs a security manager. It then builds a Governator/Guice injector whose UI
 * module receives the parsed command line, and starts both lifecycle managers before it runs the
 * UI. Update checks, URL interception, an optional test MBean and event-bus setup follow, and a
 * started message is posted asynchronously. Any throwable in this sequence is logged, and the
 * JavaFX toolkit and the Swing application are shut down with exit code 9.
 */
package com.welvitro.ready.ui;

import com.eviware.soapui.impl.rest.discovery.internalbrowser.InterceptingURLStreamHandlerFactory;
import com.eviware.soapui.impl.wsdl.panels.assertions.AddAssertionDialogsProviderImpl;
import com.eviware.soapui.impl.wsdl.support.http.ProxyUtils;
import com.eviware.soapui.lifecycle.ApplicationLifecycleManager;
import com.eviware.soapui.model.tree.nodes.ProjectTreeNodeFactoryRegistry;
import com.eviware.soapui.model.tree.nodes.ProjectTreeNodePro;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.settings.VersionUpdateSettings;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.WebViewBasedBrowserComponentFactory;
import com.eviware.soapui.support.components.browser.BrowserComponentProviderImpl;
import com.eviware.soapui.support.log.SplashAppender;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.eviware.soapui.support.swing.SwingUtils;
import com.google.inject.Injector;
import com.netflix.governator.guice.LifecycleInjector;
import com.netflix.governator.lifecycle.LifecycleManager;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.ReadyApiSecurityManager;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.LogInitializer;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.LicenseInitializerModule;
import com.welvitro.ready.messages.ReadyAPIStartedMessage;
import com.welvitro.ready.ui.performance.ReadyApiGuiDriver;
import com.welvitro.ready.ui.qa.IdleChecker;
import com.welvitro.ready.ui.qa.QaNavigatorHelper;
import com.welvitro.readyapi.integrations.common.IntegrationStateUpdater;
import com.sun.javafx.application.PlatformImpl;

import java.io.File;
import java.io.FileReader;
import java.lang.management.ManagementFactory;
import java.util.Properties;

import javafx.application.Platform;

import javax.management.ObjectName;
import javax.swing.JPopupMenu;

import lombok.SneakyThrows;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadyApiMain {
    static {
        // Logging is initialized in the static block so it is ready before the static `logger`
        // field below is created and before `main` runs.
        LogInitializer.initLogging();

        // init important classes
        IdleChecker.class.getName();
        QaNavigatorHelper.class.getName();
    }

    private static final Logger logger = LoggerFactory.getLogger(ReadyApiMain.class);
    private static final MessageSupport messages = MessageSupport.getMessages(ReadyApiMain.class);
    private static final String SYSTEM_PROPERTIES_FILE = "system.properties";

    public static void main(String[] args) {
        try {
            UISupport.updateCurrentDpiScale();
            StartupTimeLogger.getInstance().markStartup();
            // This is set before any preferences are read, so preference storage uses this class's
            // name as its root node.
            UserPreferences.ROOT_NODE_NAME = ReadyApiMain.class.getName();

            // This runs before later startup steps read system properties, so entries from the
            // file can influence them. Each entry replaces any existing property with the same
            // name, including one given with -D.
            loadUserSystemProperties();

            ReadyApiScannedReflectionsProvider.initialize();

            CommandLineParser parser = new PosixParser();
            // Parsing happens before the injector is built because `ReadyApiUiModule` receives the
            // parsed line. An unrecognized option throws, which lands in the catch block and ends
            // the process.
            CommandLine line = parser.parse(initCommandLineOptions(), args);

            System.setSecurityManager(new ReadyApiSecurityManager());

            ProjectTreeNodeFactoryRegistry.setFactory(new ProjectTreeNodePro.ProjectTreeNodeProFactory());
            JPopupMenu.setDefaultLightWeightPopupEnabled(false);
            // The license initializer is passed as a bootstrap module, so Governator handles it
            // ahead of the regular UI module.
            Injector injector = LifecycleInjector.builder()
                    .withBootstrapModule(new LicenseInitializerModule())
                    .withModules(new ReadyApiUiModule(line))
                    .build()
                    .createInjector();

            LifecycleManager lifecycleManager = injector.getInstance(LifecycleManager.class);
            // The Governator lifecycle manager is started before the application lifecycle is
            // initialized with the same injector.
            lifecycleManager.start();

            ApplicationLifecycleManager applicationLifecycleManager = injector.getInstance(ApplicationLifecycleManager.class);
            applicationLifecycleManager.initialize(injector);

            setBackgroundsToWhite();

            ApplicationEnvironment.setAddAssertionDialogsProvider(AddAssertionDialogsProviderImpl.getInstance());
            WebViewBasedBrowserComponentFactory.setBrowserComponentProvider(BrowserComponentProviderImpl.getInstance());

            ReadyApiUi readyApi = injector.getInstance(ReadyApiUi.class);
            logger.info("Starting " + ReadyApiCoreModule.READY_API_TITLE + " (build " + ReadyApiCoreModule.READY_API_BUILD_NUMBER + ")");

            // Only on macOS is the splash log appender closed here, before the UI is run.
            if (UISupport.isMac()) {
                SplashAppender.close();
            }

            readyApi.runReadyApi();

            ReadyApiUpdateProvider updateProvider = injector.getInstance(ReadyApiUpdateProvider.class);
            // The update provider is always created by the injector but only started when the user
            // setting allows automatic version checks.
            boolean isAutoCheckUpdateAllowed = ApplicationEnvironment.getSettings().getBoolean(VersionUpdateSettings.AUTO_CHECK_VERSION_UPDATE);

            if (isAutoCheckUpdateAllowed) {
                updateProvider.start();
            }

            // The workspace is taken from the injector so it can be announced below as the
            // initially selected model item together with the UI.
            Workspace workspace = injector.getInstance(Workspace.class);

            InterceptingURLStreamHandlerFactory.registerInterceptingURLStreamHandlerFactory();

            // The MBean is registered only when the system property `expose.test.mbean` is exactly
            // "true". The platform server instantiates `ReadyApiGuiDriver` by class name under a
            // fixed object name. The driver then receives the injector's `LoadUITestUtils` through
            // a static field.
            if (exposeTestMBean()) {
                ManagementFactory.getPlatformMBeanServer().createMBean(ReadyApiGuiDriver.class.getName(),
                        new ObjectName("com.welvitro.readyapi:type=TestTools,name=ReadyApiUiDriver"));

                ReadyApiGuiDriver.loadUITestUtils = injector.getInstance(LoadUITestUtils.class);
            }

            ReadyApiEventBus eventBus = EventBus.getEventBus();
            eventBus.register(new HermesPostProcessor());
            eventBus.post(new ModelItemSelectionMessage(workspace, readyApi));

            ProxyUtils.setProxyAuthenticator();
            IntegrationStateUpdater.getInstance().updateIntegrationCount();
            // The started message is posted asynchronously so that its listeners do not hold up
            // `main`.
            eventBus.postAsync(new ReadyAPIStartedMessage());
        } catch (Throwable t) {
            logger.error(messages.get("ReadyApiMain.ProductStartFail.LogError"), t);
            PlatformImpl.tkExit();
            Platform.exit();
            SwingUtils.exit(9);
        }

        // The flag is set after the try/catch block, telling the GUI driver that startup has run
        // through.
        if (exposeTestMBean()) {
            ReadyApiGuiDriver.isRIALoaded = true;
        }
    }

    /**
     * The comparison is exact and case-sensitive, so an absent property or a value like "TRUE"
     * gives false.
     */
    private static boolean exposeTestMBean() {
        return "true".equals(System.getProperty("expose.test.mbean"));
    }

    @SneakyThrows
    private static void loadUserSystemProperties() {
        File propertiesFile = ReadyApiPaths.relativeToReadyApiDataDir(SYSTEM_PROPERTIES_FILE).toFile();
        if (propertiesFile.exists()) {
            Properties properties = new Properties();
            try (FileReader reader = new FileReader(propertiesFile)) {
                properties.load(reader);

                for (String propertyName : properties.stringPropertyNames()) {
                    System.setProperty(propertyName, properties.getProperty(propertyName));
                }
            } catch (Exception e) {
                logger.warn(messages.get("ReadyApiMain.PropertiesNotFound.LogWarning"), e);
            }
        }
    }

    /**
     * Options `w` and `p` take a value and have only short forms; `K`, `U` and `V` take a value
     * and also accept the long forms `accessKey`, `email` and `password`.
     */
    private static Options initCommandLineOptions() {
        Options options = new Options();
        options.addOption("w", true, messages.get("ReadyApiMain.w.OptionDescription"));
        options.addOption("p", true, messages.get("ReadyApiMain.p.OptionDescription"));
        options.addOption("K", "accessKey", true, "Specifies the license access key.");
        options.addOption("U", "email", true, "Specifies the email of your SmartBear ID or SwaggerHub account.");
        options.addOption("V", "password", true, "Specifies the password of your SmartBear ID or SwaggerHub account.");
        return options;
    }

    private static void setBackgroundsToWhite()
    {
    }
}
