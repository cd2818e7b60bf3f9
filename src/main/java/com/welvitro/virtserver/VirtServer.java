/*
 * Starts the virtual-service server and also serves as its command-line tool for managing users
 * and the user home. The constructor parses the options, finds and loads the configuration,
 * prepares the database and server identity, and then does one of two things. It either runs one
 * admin command and exits, or it seeds a user and returns so that run() can hand over to
 * Dropwizard. Dropwizard then calls initialize, which needs configFileFullPath and the
 * configuration container that the constructor set, and then run(conf, env), which needs the
 * guiceBundle that initialize built. The injector is stored statically so other code can reach it
 * through getInjector.
 */
package com.welvitro.virtserver;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.google.inject.Injector;
import com.google.inject.Stage;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.CommandLineOptions;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.LogInitializer;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.ReadyApiServiceLocator;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.ready.license.CommandLineLicenseFacade;
import com.welvitro.ready.license.LicensedModule;
import com.welvitro.ready.license.slm.exceptions.LicenseActivationFailedException;
import com.welvitro.ready.util.ReadyTools;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.utils.DatabaseValidationException;
import com.welvitro.virtserver.config.VirtServerConfigLocations;
import com.welvitro.virtserver.config.VirtServerConfiguration;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.config.VirtServerConfigurationParser;
import com.welvitro.virtserver.db.DatabaseInitializer;
import com.welvitro.virtserver.db.JdbiUtils;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.properties.StringProperties;
import com.welvitro.virtserver.db.users.UserSource;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.discovery.DiscoveryListener;
import com.welvitro.virtserver.health.DropWizardHealthCheck;
import com.welvitro.virtserver.license.LicenseUtil;
import com.welvitro.virtserver.license.SlmLicenseRelease;
import com.welvitro.virtserver.license.VirtServerLicenseUtil;
import com.welvitro.virtserver.mixpanel.VirtServerAnalyticsManager;
import com.welvitro.virtserver.observability.OtelBootstrap;
import com.welvitro.virtserver.resources.model.Audit;
import com.welvitro.virtserver.resources.model.VirtServerAuditMessage;
import com.welvitro.virtserver.resources.v3.DeploymentResourceV3;
import com.welvitro.virtserver.resources.v3.DeploymentService;
import com.welvitro.virtserver.resources.v3.InfoResourceV3;
import com.welvitro.virtserver.resources.websocket.SocketServerEndpoint;
import com.welvitro.virtserver.security.exceptions.PasswordComplexityException;
import com.welvitro.virtserver.security.license.VirtServerLicenseFilterDynamicFeature;
import com.welvitro.virtserver.security.utils.PasswordComplexityValidator;
import com.welvitro.virtserver.util.ExitHandler;

import io.dropwizard.configuration.SubstitutingSourceProvider;
import io.dropwizard.core.Application;
import io.dropwizard.core.server.DefaultServerFactory;
import io.dropwizard.core.setup.Bootstrap;
import io.dropwizard.core.setup.Environment;
import io.dropwizard.db.DataSourceFactory;
import io.dropwizard.jetty.ConnectorFactory;
import io.dropwizard.jetty.HttpsConnectorFactory;
import io.dropwizard.jetty.setup.ServletEnvironment;
import io.dropwizard.lifecycle.Managed;
import io.dropwizard.migrations.MigrationsBundle;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.FilterRegistration;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.ee10.websocket.jakarta.server.config.JakartaWebSocketServletContainerInitializer;
import org.eclipse.jetty.ee10.websocket.servlet.WebSocketUpgradeFilter;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.CrossOriginHandler;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.vyarus.dropwizard.guice.GuiceBundle;
import ru.vyarus.dropwizard.guice.module.installer.bundle.GuiceyBundle;
import ru.vyarus.guicey.spa.SpaBundle;

public class VirtServer extends Application<VirtServerConfiguration> {
    /**
     * Built lazily by getLicenseModuleConfiguration and then reused; any code can read or replace
     * it because it is public and static.
     */
    public static LicenseModuleConfiguration licenseModuleConfiguration = null;
    private static final String CONFIG_FILE_NAME = "virt-server.yml";

    static {
        LogInitializer.initLogging();
    }

    private static final Logger log = LoggerFactory.getLogger(VirtServer.class);
    private static final MessageSupport messages = MessageSupport.getMessages(VirtServer.class);
    protected static final String REQUIRE_HTTPS = "requireHttps";

    private static final String FRONTEND_ASSET_PATH = "/frontend";
    private static final String FRONTEND_URI = "/virtserver";
    /**
     * 8 * 3600 = 28800 seconds. It is also the upper limit that getLicenseModuleConfiguration
     * applies to the virtserver.licenseGracePeriod property.
     */
    private static final long DEFAULT_LICENSE_GRACE_PERIOD_SECONDS = 8 * 3600; // 8h
    public static final int EXIT_ON_ERROR_STATUS = -1;
    private static final String VIRT_SERVER_DEPLOYMENTS_INFORMATION_DATABASE_NAME = "svp-db";
    /**
     * Stays null until run(conf, env) copies the Guice bundle's injector into it, so getInjector
     * returns null before the server has started.
     */
    private static Injector injector;
    private VirtServerConfigurationContainer virtServerConfigurationContainer;
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Set only by the no-argument test constructor; initialize reads it to skip bundle setup for a
     * plain Bootstrap.
     */
    private static boolean testMode;
    private GuiceBundle guiceBundle;
    private String configFileFullPath;
    private boolean licensePromptArg;
    private VirtServerConfiguration configuration;
    private VirtServerConfigurationParser virtServerConfigurationParser;

    /**
     * The constructor runs first and exits on its own for every admin command and every handled
     * error; only the normal start path returns here so run() can start the server.
     */
    public static void main(String[] arguments) throws Exception {
        new VirtServer(arguments).run();
    }

    /**
     * Uses the absolute config path that the constructor resolved, so the server reads the same
     * file the constructor has already parsed.
     */
    protected void run() throws Exception {
        run("server", configFileFullPath);
    }

    /**
     * Hands the arguments to the configuration parser, which was created in the constructor with
     * this instance and the config path.
     */
    public void run(String... arguments) throws Exception {
        virtServerConfigurationParser.initBootstrap(arguments);
    }

    public String getConfigFileFullPath() {
        return configFileFullPath;
    }

    /**
     * Prompts again and again until the console returns a non-empty password; getConsole ends the
     * process if no console is attached.
     */
    private String readPassword(String message) {
        String newPassword = "";
        while (StringUtils.isNullOrEmpty(newPassword)) {
            newPassword = new String(getConsole().readPassword(message));
        }
        return newPassword;
    }

    /**
     * Allows one retry: the first failure prompts again with the minimum-requirement message, and
     * a second failure throws. Whether complexity is enforced depends on
     * PasswordComplexityValidator.setEnabled, which the callers set beforehand.
     */
    private String readAndValidatePassword() throws PasswordComplexityException {
        String newPassword = readPassword("Password: ");
        if (!PasswordComplexityValidator.validate(newPassword)) {
            newPassword = readPassword(
                    messages.get("VirtServer.Password.MinimumRequirement.Exception"));
            if (!PasswordComplexityValidator.validate(newPassword)) {
                throw new PasswordComplexityException();
            }
        }
        return newPassword;
    }

    /**
     * Creates the persistent server identity on first start only, so values already stored stay
     * the same across restarts.
     */
    private void initializeUniqueServerName() {
        StringProperties stringProperties = StringProperties.getInstance();
        String uniqueServerId = stringProperties.getProperty("virtserver-unique-id", null);
        if (StringUtils.isNullOrEmpty(uniqueServerId)) {
            UUID uuid = UUID.randomUUID();
            uniqueServerId = uuid.toString();
            stringProperties.setProperty("virtserver-unique-id", uniqueServerId);
        }

        String friendlyServerName = stringProperties.getProperty("virtserver-friendly-name", null);
        if (StringUtils.isNullOrEmpty(friendlyServerName)) {
            // nextInt(9998) gives 0 to 9997, and adding 1 shifts that to 1 to 9998. For example, 7
            // is formatted as "VirtServer-0007".
            int serverIndex = RANDOM.nextInt(9998) + 1; // 1 to 9998 inclusive
            friendlyServerName = String.format("VirtServer-%04d", serverIndex);
            stringProperties.setProperty("virtserver-friendly-name", friendlyServerName);
        }
    }

    /**
     * Test entry point: setTestMode runs before the delegated constructor, so testMode is already
     * true while the empty argument array is processed. That empty array always takes the normal
     * start path.
     */
    @VisibleForTesting
    public VirtServer() throws IOException {
        this(setTestMode());
    }

    /**
     * Static because it runs as the argument expression of this(...), before any instance exists.
     */
    private static String[] setTestMode() {
        testMode = true;
        return new String[0];
    }

    /**
     * Deletes every web user and clears the shared event bus, so that state does not carry over
     * from one test to the next.
     */
    @VisibleForTesting
    public static void cleanupAfterTest() {
        VirtServerUsers.getInstance()
                .getWebUsers()
                .forEach(userInfo -> VirtServerUsers.getInstance().deleteUser(userInfo.getLogin()));
        EventBus.getEventBus().clearEventBus();
    }

    /**
     * Every admin branch and every caught error ends in an exit; only the normal start branch
     * returns. For example, "-u" lists users and then reaches exit(0).
     */
    public VirtServer(String[] arguments) {
        System.setProperty("test.history.disabled", "true");
        System.setProperty(CommandLineOptions.CMD.name(), "true");
        UserPreferences.ROOT_NODE_NAME = VirtServer.class.getName();
        Options options = VirtServerOptions.createOptions();
        UserPreferences.ROOT_NODE_NAME = VirtServer.class.getName();

        try {
            // parseCommandLine applies -b to user.home before the config file is located and
            // before the database is initialized.
            CommandLine commandLine = parseCommandLine(arguments, options);
            // Any recognised option, even -h or -b, switches JDBI to CLI mode. Bare positional
            // arguments, such as the "server" word or a config path, do not.
            if (commandLine.getOptions().length > 0) {
                JdbiUtils.setCliMode();
            }
            // Resolved to an absolute path because the same string is passed to the configuration
            // container, the parser, and later the Guice module.
            configFileFullPath = extractConfigFile(commandLine).getAbsolutePath();
            virtServerConfigurationContainer = new VirtServerConfigurationContainer(configFileFullPath);
            virtServerConfigurationParser = new VirtServerConfigurationParser(this, configFileFullPath);
            configuration = virtServerConfigurationParser.getConfiguration();
            // The container receives the parsed configuration before the database and license
            // steps, and createGuiceBundle later hands the same container to the Guice module.
            virtServerConfigurationContainer.transferConfiguration(configuration);
            checkTempFilePermission();
            DatabaseInitializer.initializeDb(configuration);
            LicenseUtil.moveLicenseFile();
            // Runs after DatabaseInitializer because the identity values are kept in
            // StringProperties.
            initializeUniqueServerName();
            licensePromptArg = commandLine.hasOption("licenseprompt");

            // Only the first matching option in this chain is acted on. For example, "-d bob -a
            // alice" deletes bob and never adds alice.
            if (commandLine.hasOption("h")) {
                printUsage(options);
            } else if (commandLine.hasOption("d")) {
                deleteUser(commandLine.getOptionValue("d"));
            } else if (commandLine.hasOption("e")) {
                editUser(commandLine.getOptionValue("e"), configuration);
            } else if (commandLine.hasOption("u")) {
                VirtServerUsers.getInstance().listVirtServerUsers();
            } else if (commandLine.hasOption("w")) {
                changeUserHome(commandLine.getOptionValue("w"));
            } else if (commandLine.hasOption("a")) {
                addUser(commandLine.getOptionValue("a"), configuration);
            } else {
                // A password set in the configuration file replaces the built-in default for the
                // automatically created user.
                addUserIfNoneDefined(configuration.getVirtServer().getPassword());
                // A service has no console to prompt on, so a store that is still empty at this
                // point stops the service.
                if (VirtServerUsers.getInstance().isEmpty() && ApplicationEnvironment.isRunningAsService()) {
                    terminateService("No VirtServer users added");
                }
                // This is the only path that skips the final exit and lets main continue into
                // run().
                return;
            }

        } catch (LicenseActivationFailedException e) {
            // License activation failures are always reported through the service path, which also
            // writes a Windows event log entry when running on Windows.
            terminateService("No valid license found");
        } catch (DatabaseValidationException e) {
            terminateApplication(e.getMessage());
        } catch (ParseException e) {
            // A parse error prints the usage text and then falls through to exit status 0, not the
            // error status.
            log.error("Failed to parse options and arguments. Reason: " + e.getMessage());
            printUsage(options);
        } catch (Throwable throwable) {
            // Any other failure during setup, including runtime errors, ends the process with
            // EXIT_ON_ERROR_STATUS.
            log.error("UNEXPECTED ERROR:", throwable);
            log.error("Could not start the Server, shutting the JVM down");
            ExitHandler.exit(EXIT_ON_ERROR_STATUS);
        }

        // Reached after every completed admin command and after a parse error.
        ExitHandler.exit(0);
    }

    /**
     * Checks that the JVM temp directory exists and can be written to, by creating dummy.txt in
     * it, and stops the application if either check fails.
     */
    private void checkTempFilePermission() {
        File tempFile;
        // If java.io.tmpdir is empty or unset, the directory falls back to the one FileUtils
        // reports.
        if (StringUtils.isNullOrEmpty(System.getProperty("java.io.tmpdir"))) {
            tempFile = FileUtils.getTempDirectory();
        } else {
            tempFile = new File(System.getProperty("java.io.tmpdir"));
        }
        String useVmOptionToProvideTempDir = "Please use the VM option -Djava.io.tmpdir to specify a directory " +
                "that has write and execute permissions for the user running VirtServer. " +
                "For product documentation, please go to https://support.welvitro.com/virtserver/docs/troubleshooting.html.";
        if (!tempFile.exists() || !tempFile.isDirectory()) {
            terminateApplication("The provided directory - " + tempFile.getAbsolutePath() + " is not valid. "
                    + useVmOptionToProvideTempDir);
        } else {
            // createNewFile returns false without throwing if the file already exists, so only an
            // IOException counts as lacking write permission.
            File dummyFile = new File(tempFile, "dummy.txt");
            try {
                dummyFile.createNewFile();
            } catch (IOException e) {
                terminateApplication("The provided directory - " + tempFile.getAbsolutePath()
                        + " does not have write permissions. " +
                        useVmOptionToProvideTempDir);
            } finally {
                // Runs whether or not creation succeeded, so the probe file does not remain in the
                // temp directory.
                dummyFile.delete();
            }
        } 
    }

    /**
     * When running as a service the message goes through terminateService; otherwise it is only
     * logged before the error exit.
     */
    private void terminateApplication(String message) {
        if (ApplicationEnvironment.isRunningAsService()) {
            terminateService(message);
        } else {
            log.error(message);
            ExitHandler.exit(EXIT_ON_ERROR_STATUS);
        }
    }

    /**
     * Uses the commons-cli DefaultParser; unknown options throw ParseException, which the
     * constructor reports along with the usage text.
     */
    private CommandLine parseCommandLine(String[] arguments, Options options) throws ParseException {
        CommandLine commandLine = new DefaultParser().parse(options, arguments);
        // A blank -b value is ignored, and user.home keeps the value the JVM started with.
        if (commandLine.hasOption("b") && org.apache.commons.lang3.StringUtils.isNotBlank(commandLine.getOptionValue("b"))) {
            System.setProperty("user.home", commandLine.getOptionValue("b"));
        }
        return commandLine;
    }

    /**
     * Accepts either "name" or "name:password". For example, "alice:p:w" becomes user "alice" with
     * password "p:w", because the split happens at the first colon only.
     */
    private void addUser(String username, VirtServerConfiguration configuration) {
        String password = null;
        boolean isPasswordComplexity = configuration.getVirtSecurityConfiguration().isPasswordComplexityMode();
        PasswordComplexityValidator.setEnabled(isPasswordComplexity);
        try {
            // Requires i > 0, so a value starting with a colon such as ":pw" is taken as the whole
            // user name and the password is prompted for.
            int i = username.indexOf(':');
            if (i > 0) {
                password = username.substring(i + 1);
                username = username.substring(0, i);
                // A password given inline is checked only once, with no retry prompt, unlike the
                // interactive path.
                if (!PasswordComplexityValidator.validate(password)) {
                    throw new PasswordComplexityException();
                }
            } else {
                // Interactive entry needs a console; getConsole ends the process when none is
                // attached.
                password = readAndValidatePassword();
            }
        } catch (PasswordComplexityException e) {
            log.error(messages.get("VirtServerUsers.Password.SecurityRequirement.Exception"));
            ExitHandler.exit(EXIT_ON_ERROR_STATUS);
        }
        // A false result from the user store, for example a rejected name, ends the process with
        // the error status.
        if (!VirtServerUsers.getInstance().addUser(username, password)) {
            ExitHandler.exit(EXIT_ON_ERROR_STATUS);
        }
    }

    /**
     * Complexity enforcement comes from the security configuration and must be set before the
     * password is read, because readAndValidatePassword uses the validator.
     */
    private void editUser(String userLogin, VirtServerConfiguration configuration)
            throws PasswordComplexityException {
        boolean isPasswordComplexity = configuration.getVirtSecurityConfiguration().isPasswordComplexityMode();
        PasswordComplexityValidator.setEnabled(isPasswordComplexity);
        // The H2 bind address is set to localhost before the user store is accessed for the edit.
        System.setProperty("h2.bindAddress", "localhost");
        String newPassword = readAndValidatePassword();

        if (!VirtServerUsers.getInstance().editVirtServerUser(userLogin, newPassword, configuration)) {
            ExitHandler.exit(EXIT_ON_ERROR_STATUS);
        }
    }

    /**
     * Deletes the named login; if the store reports failure, the process ends with the error
     * status.
     */
    private void deleteUser(String userLogin) {
        if (!VirtServerUsers.getInstance().deleteUser(userLogin)) {
            ExitHandler.exit(EXIT_ON_ERROR_STATUS);
        }
    }

    /**
     * Asks before creating a missing directory and rejects an existing regular file. Only an
     * existing directory, or one that was just created, reaches performUserHomeChange.
     */
    private void changeUserHome(String newUserHome) {
        File newUser = new File(newUserHome);
        if (!newUser.exists()) {
            Console console = System.console();
            System.out.println("The directory " + newUserHome + " does not exist");
            System.out.print("Do you want to create it? (y/n)");
            String s = console.readLine();
            // Any answer starting with "y" or "Y" accepts; every other answer exits without
            // changing anything.
            if (s.toLowerCase().startsWith("y")) {
                if (!newUser.mkdirs()) {
                    log.error("Could not create directory - exiting");
                    ExitHandler.exit(EXIT_ON_ERROR_STATUS);
                }
            } else {
                log.error("Exiting without changing directory");
                ExitHandler.exit(EXIT_ON_ERROR_STATUS);
            }
        } else {
            if (!newUser.isDirectory()) {
                log.error(newUser + " is a file, not a directory - exiting");
                ExitHandler.exit(EXIT_ON_ERROR_STATUS);
            }
        }

        // At this point newUser exists and is a directory, because every other branch above ends
        // in an exit.
        performUserHomeChange(newUser);
    }

    /**
     * Rewrites the -Duser.home entry in the launcher's VM options file and then exits, so this
     * command never starts the server.
     */
    private void performUserHomeChange(File newUser) {
        // Windows reads VirtServer.vmoptions next to the home directory; other systems read
        // vmoptions.txt three directories up from it.
        Path vmOptions = ReadyTools.isWindows() ? ReadyApiPaths.relativeToReadyApiHomeDir("VirtServer.vmoptions")
                : ReadyApiPaths.relativeToReadyApiHomeDir("../../../vmoptions.txt");

        try {
            File vmOptionsFile = vmOptions.toFile();
            List<String> lines = Files.readLines(vmOptionsFile, StandardCharsets.UTF_8);
            // Every line whose trimmed text starts with -Duser.home is replaced, and all other
            // lines are kept as they are. If the file has no such line, the written file is the
            // same as the original.
            List<String> modifiedLines = lines.stream()
                    .map(line -> line.trim().startsWith("-Duser.home") ? "-Duser.home=" + newUser : line)
                    .toList();

            // The .bak copy is made before the file is overwritten, so a failed write still leaves
            // the original contents beside it.
            log.info("Saving copy of {} as {}.bak", vmOptionsFile, vmOptionsFile);
            try {
                Files.copy(vmOptionsFile, new File(vmOptionsFile.getAbsolutePath() + ".bak"));
            } catch (IOException e) {
                log.error("Could not copy " + vmOptionsFile + " to " + vmOptionsFile + ".bak - exiting", e);
                ExitHandler.exit(EXIT_ON_ERROR_STATUS);
            }

            // Files.newWriter truncates the file, so if writing stops partway, only the .bak copy
            // holds the full original.
            try (PrintWriter modifier = new PrintWriter(Files.newWriter(vmOptionsFile, StandardCharsets.UTF_8))) {
                for (String modifiedLine : modifiedLines) {
                    modifier.println(modifiedLine);
                }
            } catch (IOException e) {
                log.error("UNEXPECTED I/O ERROR: ", e);
                log.error("Error while writing to " + vmOptionsFile + " - exiting. A backup of the original file has been saved to " + vmOptionsFile + ".bak");
                ExitHandler.exit(EXIT_ON_ERROR_STATUS);
            }

            log.info("Successfully modified user home");
            ExitHandler.exit(0);
        } catch (IOException e) {
            // Reached when reading the VM options file fails; the .bak copy and the write have not
            // been attempted yet.
            log.error("Cannot read file " + vmOptions + " - exiting");
            ExitHandler.exit(EXIT_ON_ERROR_STATUS);
        }
    }

    /**
     * Used for failures that may happen when no console is watching. It logs the cause, adds a
     * Windows event log entry where possible, and always ends with the error status.
     */
    private void terminateService(String causeOfTermination) {
        log.error("Terminating service");
        // Only Windows gets an event log entry, created by running eventcreate with the cause
        // inserted into its description argument.
        if (ReadyTools.isWindows()) {
            String[] arguments = new String[]{
                    "eventcreate ",
                    " /l APPLICATION",
                    " /so \"VirtServer\"",
                    " /t ERROR",
                    " /id 1",
                    " /d \"VirtServer could not start: ",
                    causeOfTermination,
                    "\""
            };
            try {
                Runtime.getRuntime().exec(arguments);
            } catch (IOException e) {
                log.error("Failed to add entry to the Windows Event Log", e);
            }
        }
        log.error("Service could not start: {}", causeOfTermination);
        ExitHandler.exit(EXIT_ON_ERROR_STATUS);
    }

    /**
     * Guarantees at least one login on first start: the automatic defaultUser, or failing that, a
     * user entered at the console.
     */
    private static void addUserIfNoneDefined(String preConfiguredDefaultPassword) {

        // if the service is run for the first time without users defined, add this automatically
        if (VirtServerUsers.getInstance().isEmpty()) {
            List<Role> rolesList = Role.getValidRolesList();
            String userPassword = "svp4ever";
            // A blank configured password keeps the built-in default.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(preConfiguredDefaultPassword)) {
                log.info("Configuring defaultUser with password from configuration file");
                userPassword = preConfiguredDefaultPassword;
            }
            VirtServerUsers.getInstance().addUser("defaultUser", userPassword, true, rolesList, "", "", "", UserSource.LOCAL);
        }

        // if we have a console and still no users, ask for user details
        if (System.console() != null && VirtServerUsers.getInstance().isEmpty()) {
            log.info("No user has been added to the server. Input the user name and password to add one, or just hit " +
                    "<ENTER> to exit");
            String username = System.console().readLine("User name: ");
            // A blank user name leaves without adding anyone; when running as a service, the
            // caller then stops the process.
            if (StringUtils.isBlank(username)) {
                return;
            }
            String password = "";
            // Keeps prompting until the password is not blank; the user name is asked for only
            // once.
            while (StringUtils.isBlank(password)) {
                password = new String(System.console().readPassword("Password: "));
            }
            VirtServerUsers.getInstance().addUser(username, password);
        }
    }

    /**
     * Handles "server <path>" and a lone "<path>". Anything else, such as no arguments, a lone
     * "server" or three arguments, falls back to the first virt-server.yml found among the known
     * locations, or to virt-server.yml in the working directory.
     */
    protected File extractConfigFile(CommandLine commandLine) {
        File configFile = null;
        List<String> arguments = commandLine.getArgList();
        if (arguments.size() == 2 && arguments.get(0).equals("server")) {
            configFile = new File(arguments.get(1));
        } else if (arguments.size() == 1 && !arguments.get(0).equals("server")) {
            configFile = new File(arguments.get(0));
        } else {
            configFile = VirtServerConfigLocations.findExisting(CONFIG_FILE_NAME)
                    .map(Path::toFile)
                    .orElseGet(() -> new File(CONFIG_FILE_NAME));

        }
        return configFile;
    }

    /**
     * Dropwizard calls this after the constructor, and it relies on configFileFullPath and
     * virtServerConfigurationContainer being set already.
     */
    @Override
    public void initialize(Bootstrap<VirtServerConfiguration> bootstrap) {
        // Also called in the constructor, so the license file move is attempted on both paths.
        LicenseUtil.moveLicenseFile();
        // Compares the exact class, so in test mode only a plain Bootstrap skips setup; a subclass
        // still gets every bundle.
        if (testMode && bootstrap.getClass().equals(Bootstrap.class)) {
            return;
        }
        addDefaultCommands(bootstrap);
        guiceBundle = createGuiceBundle();
        bootstrap.addBundle(guiceBundle);
        // Wraps the existing source provider so that environment variables in the YAML are
        // substituted by OsSensitiveEnvironmentVariableSubstitutor before parsing.
        bootstrap.setConfigurationSourceProvider(
                new SubstitutingSourceProvider(bootstrap.getConfigurationSourceProvider(),
                        new OsSensitiveEnvironmentVariableSubstitutor()));
        // The migrations bundle uses the configured data source and registers under the name
        // svp-db.
        bootstrap.addBundle(new MigrationsBundle<VirtServerConfiguration>() {
            @Override
            public DataSourceFactory getDataSourceFactory(VirtServerConfiguration configuration) {
                return configuration.getDataSourceFactory();
            }

            public String name() {
                return VIRT_SERVER_DEPLOYMENTS_INFORMATION_DATABASE_NAME;
            }
        });
    }

    /**
     * The module receives the config path, the shared configuration container and the license
     * module configuration. The single-page frontend is served from the /frontend assets at
     * /virtserver, and auto-configuration scans the package of DeploymentResourceV3.
     */
    private GuiceBundle createGuiceBundle() {
        return GuiceBundle.builder()
                .modules(new VirtServerModule(configFileFullPath, virtServerConfigurationContainer, getLicenseModuleConfiguration()))
                .bundles(new GuiceyBundle[]{
                        SpaBundle.app("app", FRONTEND_ASSET_PATH, FRONTEND_URI).build(),
                })
                .enableAutoConfig(DeploymentResourceV3.class.getPackage().getName())
                .build(Stage.DEVELOPMENT);
    }

    /**
     * Created once and cached in the public static field. The grace period is the smaller of the
     * system property and 28800 seconds, so the property can lower the limit but never raise it.
     * For example, 3600 gives 3600 and 100000 gives 28800.
     */
    private static LicenseModuleConfiguration getLicenseModuleConfiguration() {
        if (null == licenseModuleConfiguration) {
            licenseModuleConfiguration = new LicenseModuleConfiguration(
                    LicensedModule.VirtServer,
                    LicensedModule.VirtServer.getModernName(),
                    InfoResourceV3.getVersion(),
                    "vs_project_",
                    Math.min(getLicenseGracePeriod(), DEFAULT_LICENSE_GRACE_PERIOD_SECONDS)

            );
        }
        return licenseModuleConfiguration;
    }

    /**
     * An unset property makes parseLong receive null and throw NumberFormatException, so both a
     * missing value and a non-numeric value give the 28800-second default.
     */
    private static long getLicenseGracePeriod(){
        String gracePeriodProperty = System.getProperty("virtserver.licenseGracePeriod");
        try {
            return Long.parseLong(gracePeriodProperty);
        } catch (NumberFormatException e) {
            return DEFAULT_LICENSE_GRACE_PERIOD_SECONDS;
        }
    }

    /**
     * The injector is published first, because every later step looks up services through it or
     * through the service locator.
     */
    @Override
    public void run(VirtServerConfiguration conf, Environment environment) throws Exception {
        injector = guiceBundle.getInjector();
        ReadyApiServiceLocator.getInstance().setInjector(injector);
        // Checked again here because the constructor only stops an empty store when running as a
        // service.
        if (VirtServerUsers.getInstance().isEmpty()) {
            log.warn(messages.get("VirtServer.Warn.No.Users.Defined"));
            ExitHandler.exit(EXIT_ON_ERROR_STATUS);
        }

        // Without the licenseprompt option, a missing license does not stop startup.
        checkLicense();

        addFilters(environment);

        acquireServerLock();
        // Reads the configuration field loaded in the constructor, not the conf parameter that
        // Dropwizard passes in; DiscoveryListener below does the same.
        checkOnlyHttpsIsConfigured(configuration);

        EventBus.getEventBus().register(this);
        environment.jersey().register(MultiPartFeature.class);
        environment.jersey().register(guiceBundle.getInjector().getInstance(VirtServerLicenseFilterDynamicFeature.class));
        // A count of zero ends the process only when licenseprompt was given; otherwise the count
        // is logged and startup continues.
        int numberOfRunningVirtsAllowed = injector.getInstance(VirtServerLicenseUtil.class).getNumberOfAllowedRunningVirts();
        if (numberOfRunningVirtsAllowed == 0) {
            if (licensePromptArg) {
                log.info(messages.get("VirtServer.Info.No.License.Available"));
                ExitHandler.exit(EXIT_ON_ERROR_STATUS);
            }
        }
        log.info(messages.get("VirtServer.Info.Allowed.Running.Virts.Number",
                "virtual service",
                numberOfRunningVirtsAllowed));
        environment.healthChecks().register("Dropwizard", new DropWizardHealthCheck());
        JakartaWebSocketServletContainerInitializer.configure(environment.getApplicationContext(), (servletContext, wsContainer) ->
        {
            wsContainer.addEndpoint(SocketServerEndpoint.class);
        });

        // Started after the filters, lock and HTTPS checks, so discovery begins only once those
        // checks have passed.
        new DiscoveryListener(configuration).start();

        initializeActivityLogging();
        startAutoStartVirts();

        VirtServerAnalyticsManager virtServerAnalyticsManager = injector.getInstance(VirtServerAnalyticsManager.class);
        virtServerAnalyticsManager.updateMixpanelUser();
        virtServerAnalyticsManager.trackEvent("StartServer");

        // Both listeners are registered with the Dropwizard lifecycle: one logs the UI address
        // once the server is up, and the other shuts down OpenTelemetry when the server stops.
        setLifeCycleListeners(environment);
        registerOtelShutdown(environment, injector);

        InfoResourceV3 infoResourceV3 = guiceBundle.getInjector().getInstance(InfoResourceV3.class);
        infoResourceV3.runUpdatingTask();


        EventBus.getEventBus().postAsync(new VirtServerAuditMessage(Audit.Action.SERVER_START, "VirtServer started"));

        // The JVM shutdown hook calls onShutdownInstaller on the SLM license release instance when
        // the process ends.
        SlmLicenseRelease instance = getInjector().getInstance(SlmLicenseRelease.class);
        if (instance != null) {
            Runtime.getRuntime().addShutdownHook(new Thread(instance::onShutdownInstaller));
        }

    }

    /**
     * Exits only when no valid license is present and the licenseprompt option was given; both
     * conditions must hold.
     */
    private void checkLicense() {
        if (!CommandLineLicenseFacade.isValidLicensePresent(LicensedModule.VirtServer) && licensePromptArg) {
            log.error("No valid license found for module {}, shutting down.", LicensedModule.VirtServer);
            ExitHandler.exit(EXIT_ON_ERROR_STATUS);
        }
    }

    /**
     * The OtelBootstrap instance is looked up at stop time rather than at registration, and start
     * does nothing.
     */
    private void registerOtelShutdown(Environment environment, Injector injector) {
        // shut down OpenTelemetry when the server lifecycle stops
        environment.lifecycle().manage(new Managed() {

            @Override
            public void start() {
            }

            @Override
            public void stop() {
                injector.getInstance(OtelBootstrap.class).shutdown();
            }
        });
    }

    /**
     * After the server starts, logs the management UI URL for the connector named "application".
     * Its protocol comes from the connector's default protocol, for example "HTTP/1.1" gives
     * "http".
     */
    private void setLifeCycleListeners(Environment environment) {

        environment.lifecycle().addServerLifecycleListener(server -> {
            Arrays.stream(server.getConnectors()).forEach(connector -> {
                if (connector instanceof ServerConnector serverConnector) {
                    if (serverConnector.getName().equalsIgnoreCase("application")) {
                        String port = String.valueOf(serverConnector.getLocalPort());
                        // Takes the part before the first slash and lowercases it; an "ssl" result
                        // is then shown as https.
                        String protocol = serverConnector.getDefaultProtocol().split("/")[0].toLowerCase();

                        if (protocol.equalsIgnoreCase("ssl")) {
                            protocol = "https";
                        }

                        log.info("Management UI available at " + protocol + "://<virtserver-ip>:" + port + "/virtserver");
                    }
                }
            });

        });
    }

    /**
     * Registers the no-cache and asset filters for every path, an open cross-origin handler, and
     * the WebSocket handshake filter on the socket path.
     */
    private void addFilters(Environment environment) {
        ServletEnvironment servletContainer = environment.servlets();

        // Registered with isMatchAfter true, so the filter goes after any filters already
        // declared, for every dispatcher type.
        FilterRegistration.Dynamic registration = servletContainer.addFilter("NoCache Filter", DisableCacheFilter.class);
        registration.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), true, "/*");

        CrossOriginHandler crossOriginHandler = new CrossOriginHandler();
        // Any origin is allowed, while setAllowCredentials(false) keeps browsers from sending
        // cookies with cross-origin requests.
        crossOriginHandler.setAllowedOriginPatterns(Set.of("*"));
        crossOriginHandler.setAllowedMethods(Set.of("OPTIONS", "GET", "PUT", "POST", "DELETE", "HEAD"));
        crossOriginHandler.setAllowedHeaders(Set.of("access-control-allow-origin",
                "authorization", "origin", "X-Requested-With", "content-type"));
        crossOriginHandler.setAllowCredentials(false);
        environment.getApplicationContext().insertHandler(crossOriginHandler);

        // The asset filter is given /virtserver as its path parameter, which matches the URI where
        // the single-page frontend is served.
        FilterRegistration.Dynamic assetFilterRegistration = servletContainer.addFilter("Assets", AssetFilter.class);
        assetFilterRegistration.setInitParameter("path", FRONTEND_URI);
        assetFilterRegistration.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), true, "/*");

        FilterRegistration.Dynamic handShakeFilterRegistration =
                servletContainer.addFilter("Handshake Filter", guiceBundle.getInjector().getInstance(HandshakeFilter.class));
        // The handshake filter applies only to the WebSocket path, put ahead of the upgrade filter
        // so that a refused ticket is never upgraded.
        WebSocketUpgradeFilter.ensureFilter(environment.getApplicationContext().getServletContext());
        handShakeFilterRegistration.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), false, "/api/socket");
    }

    /**
     * Runs on the shared thread pool so startup is not held back; any exception is logged and does
     * not reach run().
     */
    private void startAutoStartVirts() {
        ThreadPools.getThreadPool().submit(() -> {
            try {
                // pre-construct these singletons one by one before initializing the virts
                DefaultSoapUICore soapUICore = (DefaultSoapUICore) guiceBundle.getInjector().getInstance(SoapUICore.class);
                soapUICore.getExtensionClassLoader();
                DeploymentResourceV3 deploymentResourceV3 = guiceBundle.getInjector().getInstance(DeploymentResourceV3.class);

                // Runs only after the singletons above exist, because in Guice's DEVELOPMENT stage
                // singletons are built on first use.
                DeploymentService deploymentService = injector.getInstance(DeploymentService.class);
                deploymentService.initializeDatabaseWithVirts();
            } catch (Exception e) {
                log.error("Unexpected error while autostarting virtual services", e);
            }
        });
    }

    private void initializeActivityLogging() {
        InfoResourceV3 infoResourceV3 = guiceBundle.getInjector().getInstance(InfoResourceV3.class);
    }

    /**
     * HTTPS is required unless the requireHttps system property equals "false" in any letter case;
     * an unset property counts as required. Each application connector is checked in turn.
     */
    private void checkOnlyHttpsIsConfigured(VirtServerConfiguration configuration) {
        boolean requireHttps = !"false".equalsIgnoreCase(System.getProperty(REQUIRE_HTTPS));
        DefaultServerFactory defaultServerFactory = (DefaultServerFactory) configuration.getServerFactory();
        for (ConnectorFactory connectorFactory : defaultServerFactory.getApplicationConnectors()) {
            if (connectorFactory instanceof HttpsConnectorFactory) {
                // The keystore file is hashed and compared with one fixed digest, and a match only
                // produces a warning. An IOException, such as a missing keystore, is ignored.
                File keystoreFile = new File(((HttpsConnectorFactory) connectorFactory).getKeyStorePath());
                try {
                    if (Files.hash(keystoreFile, Hashing.md5()).toString().equals("ed5ad05279f7103da749a2b4ccdded98")) {

                        log.warn("********************************************************************************");
                        log.warn("* WARNING! You are using the default server certificate, which means that traffic, " +
                                "including credentials, can be intercepted and read by an attacker.");
                        log.warn("* Import your own SSL certificate by changing keyStorePath in virt-server.yml");
                        log.warn("********************************************************************************");
                    }
                } catch (IOException ignore) {
                }
            } else {
                // A plain connector stops startup when HTTPS is required; otherwise it only
                // produces a warning.
                if (requireHttps) {
                    log.error("For security reasons only https connector is supported.");
                    ExitHandler.exit(EXIT_ON_ERROR_STATUS);
                } else {
                    log.warn("********************************************************************************");
                    log.warn("For security reason only https connector should be used!");
                    log.warn("********************************************************************************");
                }
            }
        }
    }

    /**
     * Detects a second running instance through the named machine lock; any returned lock is
     * closed at once.
     */
    private void acquireServerLock() {
        MachineResourceService machineResourceService =
                guiceBundle.getInjector().getInstance(MachineResourceService.class);
        try {
            FileLock ignore = machineResourceService.tryAcquireLock("virt-server-lock");
            if (ignore != null) {
                ignore.close();
            }
        } catch (OverlappingFileLockException e) {
            // An OverlappingFileLockException from the lock attempt is taken to mean that another
            // instance holds the lock.
            log.error("Another instance of Virt-Server already running. Please stop it before starting a new one.");
            ExitHandler.exit(EXIT_ON_ERROR_STATUS);
        } catch (Exception e) {
            log.error("Could not start application - lock cannot be acquired due to error: " + e);
            ExitHandler.exit(EXIT_ON_ERROR_STATUS);
        }
    }

    /**
     * The script name in the help text is virtserver.bat on Windows and virtserver.sh elsewhere.
     */
    private static void printUsage(Options options) {
        String scriptName = "virtserver" + (ReadyTools.isWindows() ? ".bat" : ".sh");
        HelpFormatter help = new HelpFormatter();
        help.printHelp(scriptName + " [options] [<path_to_properties_file>]", options);
    }

    protected GuiceBundle getGuiceBundle() {
        return guiceBundle;
    }

    public static Injector getInjector() {
        return injector;
    }

    /**
     * Without a console, the password prompts cannot run, so the process logs the message and
     * exits with the error status.
     */
    private Console getConsole() {
        Console console = System.console();
        if (console == null) {
            log.error(messages.get("VirtServerUsers.Input.Stream.Is.Unavailable"));
            ExitHandler.exit(EXIT_ON_ERROR_STATUS);
        }

        return console;
    }
}
