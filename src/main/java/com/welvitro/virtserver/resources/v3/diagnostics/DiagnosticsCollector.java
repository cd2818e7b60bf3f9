/*
 * Builds a diagnostics zip archive in a temporary file by writing four kinds of entry in a fixed
 * order: a masked copy of the YAML configuration, a metadata JSON document, the log files found on
 * disk, and the whole audit log as JSON. createArchive owns the single ZipOutputStream, and each
 * add method opens and closes its own entries on it. Metadata gathering starts one thread per
 * network probe and waits on a shared latch, while the probe threads write into one JSON object
 * under a lock.
 */
package com.welvitro.virtserver.resources.v3.diagnostics;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.readyapi.license.models.SlmDetails;
import com.welvitro.readyapi.license.slm.SlmLicenseService;
import com.welvitro.readyapi.license.util.ObjectMapperUtils;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.VirtServerProductInfo;
import com.welvitro.virtserver.db.dao.AuditDAO;
import com.welvitro.virtserver.gen.resource.model.v3.AuditLogEntry;
import com.welvitro.virtserver.resources.utils.YamlUtils;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

public class DiagnosticsCollector {
    private static final String VIRTSERVER_LOG_FILENAME = "virtserver.log";
    private static final String VIRTSERVER_ERRORS_LOG_FILENAME = "virtserver-errors.log";
    private static final String VIRTSERVER_ACCESS_LOG_FILENAME = "virtserver-access.log";
    /**
     * Milliseconds, applied to both the connect and the read timeout, so one unresponsive probe
     * can hold the latch for roughly twice this value.
     */
    private static final int PROBE_CONNECT_TIMEOUT = 10000;
    private static final Logger log = LoggerFactory.getLogger(DiagnosticsCollector.class);
    /**
     * Path of the YAML configuration, injected by the name "configFilePath" and read fresh on
     * every archive build.
     */
    private final String configurationFilePath;
    private final AuditDAO auditDAO;
    private final SlmLicenseService slmLicenseService;
    private final ConfigurationContainer configurationContainer;

    @Inject
    public DiagnosticsCollector(@Named("configFilePath") String configurationFilePath, AuditDAO auditDAO,
            SlmLicenseService slmLicenseService, ConfigurationContainer configurationContainer) {
        this.configurationFilePath = configurationFilePath;
        this.auditDAO = auditDAO;
        this.slmLicenseService = slmLicenseService;
        this.configurationContainer = configurationContainer;
    }

    /**
     * Any failure while writing an entry, or while closing the stream, deletes the partial file
     * and rethrows, so callers get either a complete archive or an exception. On success the file
     * is only removed at JVM exit, so each call leaves one more temporary file until then.
     */
    public File createArchive() throws IOException, JSONException {
        Path zipPath = Files.createTempFile("diagnostics-", ".zip");
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(zipPath)))) {
            addConfiguration(zos);
            addMetadata(zos);
            addLogfiles(zos);
            addAuditLog(zos);
        } catch (Throwable e) {
            Files.deleteIfExists(zipPath);
            throw e;
        }
        File zipFile = zipPath.toFile();
        zipFile.deleteOnExit();
        return zipFile;
    }

    /**
     * Entries are named by the map key, which is the bare file name, so the archive is flat. Paths
     * that no longer exist are skipped silently, and an existing file is streamed whole.
     */
    private void addLogfiles(ZipOutputStream zos) throws IOException {
        Map<String, Path> logFiles = findLogFiles();
        for (Map.Entry<String, Path> stringPathEntry : logFiles.entrySet()) {
            if (stringPathEntry.getValue().toFile().exists()) {
                zos.putNextEntry(new ZipEntry(stringPathEntry.getKey()));
                java.nio.file.Files.copy(stringPathEntry.getValue(), zos);
                zos.closeEntry();
            }
        }
    }

    private void addAuditLog(ZipOutputStream zos) throws IOException, JSONException {
        // Loads every audit entry into memory at once; an empty list still produces an
        // "audit.json" entry containing "[]".
        List<AuditLogEntry> allAuditLogs = auditDAO.getAllAuditLogs();

        zos.putNextEntry(new ZipEntry("audit.json"));

        JSONArray allEntries = new JSONArray();
        for (AuditLogEntry auditLogEntry : allAuditLogs) {
            // The array keeps the order returned by the DAO.
            allEntries.put(auditLogEntryToJson(auditLogEntry));
        }
        zos.write(allEntries.toString(2).getBytes());

        zos.closeEntry();
    }

    /**
     * org.json drops a key when its value is null, so null fields are simply absent from the
     * entry.
     */
    private JSONObject auditLogEntryToJson(AuditLogEntry auditLogEntry) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("dateTime", auditLogEntry.getDateTime());
        entry.put("action", auditLogEntry.getAction());
        entry.put("result", auditLogEntry.getResult());
        entry.put("description", auditLogEntry.getDescription());
        entry.put("clientHost", auditLogEntry.getClientHost());
        entry.put("userName", auditLogEntry.getUserName());
        entry.put("deploymentId", auditLogEntry.getDeploymentId());
        entry.put("extraInformation", auditLogEntry.getExtraInformation());
        entry.put("auditLogId", auditLogEntry.getAuditLogId());
        return entry;
    }

    private Map<String, Path> findLogFiles() {
        // The fixed files are added after the appender scan, so for the three known names the path
        // in the log directory replaces an appender path with the same file name.
        Map<String, Path> files = findFilesFromLogManager();
        addHardcodedFiles(files);
        return files;
    }

    private Map<String, Path> findFilesFromLogManager() {
        LoggerContext ctx = (LoggerContext) LogManager.getContext(true);
        Configuration config = ctx.getConfiguration();
        // Only rolling file appenders are kept. Collectors.toMap throws IllegalStateException if
        // two appenders write files with the same name in different directories, and that aborts
        // the whole archive.
        return config.getAppenders().values().stream()
                .filter(appender -> appender instanceof RollingFileAppender)
                .map(appender -> new File(((RollingFileAppender) appender).getFileName()))
                .collect(Collectors.toMap(File::getName, file -> Path.of(file.toURI())));
    }

    private void addHardcodedFiles(Map<String, Path> files) {
        String readyApiLogDir = ReadyApiPaths.readyApiLogDir().toString();
        files.put(VIRTSERVER_LOG_FILENAME, Path.of(readyApiLogDir, VIRTSERVER_LOG_FILENAME));
        files.put(VIRTSERVER_ERRORS_LOG_FILENAME, Path.of(readyApiLogDir, VIRTSERVER_ERRORS_LOG_FILENAME));
        files.put(VIRTSERVER_ACCESS_LOG_FILENAME, Path.of(readyApiLogDir, VIRTSERVER_ACCESS_LOG_FILENAME));
    }

    /**
     * Unlike the other sections, a configuration failure is logged and the entry omitted rather
     * than failing the archive. This covers an unreadable file, an empty file (the YAML load
     * yields null and filterConfiguration then throws) and a top level that is not a mapping.
     */
    private void addConfiguration(ZipOutputStream zos) throws IOException {
        String configuration;
        try {
            configuration = generateConfiguration();
        } catch (Exception e) {
            log.warn("Error parsing configuration file for diagnostics report, omitting the file", e);
            return;
        }
        zos.putNextEntry(new ZipEntry("virt-server.yml"));
        zos.write(configuration.getBytes());
        zos.closeEntry();
    }

    private String generateConfiguration() throws IOException {
        Yaml yaml = YamlUtils.createSnakeYaml();
        Map<String, Object> config = yaml.load(Files.readString(Path.of(configurationFilePath)));
        return yaml.dump(filterConfiguration(config));
    }

    private Map<String, Object> filterConfiguration(Map<String, Object> config) {
        // These two sections are removed whole rather than masked key by key.
        config.remove("database");
        config.remove("usersDatabase");
        removeSecretsRecursive(config);
        return config;
    }

    // Masks password and LDAP provider URL values at any nesting depth of the configuration
    private void removeSecretsRecursive(Object configEntry) {
        // Masking happens before recursing, so a key such as "passwords" that holds a nested map
        // has the whole map replaced by "******", and the recursion then only sees that string.
        if (configEntry instanceof Map) {
            for (Map.Entry<String, Object> configEntrySet : ((Map<String, Object>) configEntry).entrySet()) {

                // The exemption is an exact, case-sensitive match: "passwordComplexityMode" keeps
                // its value, but "PasswordComplexityMode" is masked.
                if (!configEntrySet.getKey().equals("passwordComplexityMode")) {
                    removeSecret(configEntrySet, "password");
                }

                // For example, "ldapProviderUrl" lowercases to "ldapproviderurl" and is masked.
                removeSecret(configEntrySet, "ldapproviderurl");

                removeSecretsRecursive(configEntrySet.getValue());
            }
        }
        // Lists are walked so maps nested inside sequences are masked too; scalars need no
        // handling.
        if (configEntry instanceof List) {
            for (Object entry : ((List<Object>) configEntry)) {
                removeSecretsRecursive(entry);
            }
        }
    }

    /**
     * Substring match on the lowercased key only, so the fragment passed in must already be
     * lowercase; "dbPassword" becomes "dbpassword" and matches "password".
     */
    private void removeSecret(Map.Entry<String, Object> configEntrySet, String password) {
        if (configEntrySet.getKey().toLowerCase().contains(password)) {
            configEntrySet.setValue("******");
        }
    }

    private void addMetadata(ZipOutputStream zos) throws IOException, JSONException {
        zos.putNextEntry(new ZipEntry("metadata.json"));
        zos.write(generateMetadata().getBytes());
        zos.closeEntry();
    }

    /**
     * Any exception from a section propagates and aborts the archive. Network probes run last and
     * block until every probe has finished, so this call can take many seconds.
     */
    private String generateMetadata() throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject();
        generateVmoptionsMetadata(jsonObject);
        generateLicenseMetadata(jsonObject);
        generateJarsMetadata(jsonObject);
        generateVersion(jsonObject);
        generateNetworkProbes(jsonObject);
        return jsonObject.toString(2);
    }

    private void generateVmoptionsMetadata(JSONObject jsonObject) throws JSONException {
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        // These are the JVM launch options, not the program arguments.
        List<String> arguments = runtimeMxBean.getInputArguments();
        jsonObject.put("vmoptions", new JSONArray(arguments));
    }

    private void generateLicenseMetadata(JSONObject jsonObject) throws JSONException {
        SlmDetails licenseDetails = slmLicenseService.getLicenseDetails();
        // The license section is left out when there are no details or no license number.
        if (licenseDetails != null && licenseDetails.getLicenseNumber() != null) {
            addSlmLicenseDetails(jsonObject, licenseDetails);
        }
    }

    private void addSlmLicenseDetails(JSONObject jsonObject, SlmDetails licenseDetails) {
        try {
            // Serialised with Jackson and parsed back into org.json so the details nest as an
            // object. A serialisation failure is logged and only the license section is lost.
            String jsonString = ObjectMapperUtils.getObjectMapper().writeValueAsString(licenseDetails);
            jsonObject.put("license", new JSONObject(jsonString));
        } catch (JsonProcessingException e) {
            log.error(e.getMessage(), e);
        }
    }

    private void generateVersion(JSONObject jsonObject) throws JSONException {
        jsonObject.put("version", VirtServerProductInfo.INSTANCE.getVersion());
    }

    private void generateNetworkProbes(JSONObject jsonObject) throws JSONException {
        JSONObject networkProbesResults = new JSONObject();
        List<ImmutablePair<String, String>> probes = new LinkedList<>();
        probes.add(new ImmutablePair<>("Internet", "http://www.vendor.example"));
        probes.add(new ImmutablePair<>("Internet", "https://www.vendor.example"));
        probes.add(new ImmutablePair<>("SLM", "https://manage.vendor.example"));
        // Three probes are fixed; the usage server probe is added only when a URL is configured.
        if (configurationContainer.getUsageServerUrl() != null) {
            probes.add(new ImmutablePair<>("UsageServer", configurationContainer.getUsageServerUrl()));
        }
        // The count equals the number of probes, and each probe counts down exactly once, so await
        // returns only after all have reported.
        CountDownLatch countDownLatch = new CountDownLatch(probes.size());
        for (Pair<String, String> probe : probes) {
            probeServer(probe.getLeft(), probe.getRight(), networkProbesResults, countDownLatch);
        }
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            // On interruption the flag is restored and whatever results exist so far are still
            // written.
            Thread.currentThread().interrupt();
            log.warn("Network probe interrupted while waiting for results", e);
        }
        jsonObject.put("networkProbes", networkProbesResults);
    }

    // Each probe runs on its own thread and counts down the latch once it has a result
    private void probeServer(String name, String server, JSONObject networkProbesResults, CountDownLatch countDownLatch) {
        Thread newThread = new Thread(
                () -> {
                    // Keys combine label and URL, e.g. "Internet: " plus the address, so the two
                    // Internet probes stay distinct.
                    String identifier = name + ": " + server;
                    try {
                        URL url = new URL(server);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(PROBE_CONNECT_TIMEOUT);
                        connection.setReadTimeout(PROBE_CONNECT_TIMEOUT);
                        try {
                            // The connection is made here, so connect and read timeouts both
                            // surface from this call; a status such as 200 or 404 is stored as a
                            // number.
                            int responseCode = connection.getResponseCode();
                            putProbeResult(networkProbesResults, identifier, responseCode);
                        } catch (SocketTimeoutException e) {
                            putProbeResult(networkProbesResults, identifier, "timeout");
                        } finally {
                            connection.disconnect();
                        }
                    } catch (IOException e) {
                        // Other I/O failures, such as a malformed URL or an unknown host, are
                        // recorded by exception class name, e.g. "java.net.UnknownHostException".
                        putProbeResult(networkProbesResults, identifier, e.getClass().getName());
                    } finally {
                        // Counting down in finally releases the latch even if the probe fails with
                        // an unchecked exception.
                        countDownLatch.countDown();
                    }
                });
        newThread.start();
    }

    // Probe threads write concurrently into the same results object
    private void putProbeResult(JSONObject networkProbesResults, String identifier, Object result) {
        synchronized (networkProbesResults) {
            networkProbesResults.put(identifier, result);
        }
    }

    private SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    private void generateJarsMetadata(JSONObject jsonObject) throws JSONException {
        // The "jar-filenames" key is omitted when the property is unset, the path is not a
        // directory, or the directory is empty.
        String jarPath = System.getProperty("soapui.ext.libraries");
        List<String> jarFileNames = Collections.emptyList();
        if (jarPath != null) {
            jarFileNames = listFiles(jarPath);
        }
        if (!jarFileNames.isEmpty()) {
            jsonObject.put("jar-filenames", jarFileNames);
        }
    }

    private List<String> listFiles(String dir) {
        // Names of every entry in the directory, subdirectories included, in the order the file
        // system returns them.
        return Stream.of(nullToEmpty(new File(dir).listFiles())).map(File::getName).collect(Collectors.toList());
    }

    private File[] nullToEmpty(File[] listFiles) {
        // File.listFiles returns null when the path is not a directory or cannot be read.
        return listFiles == null ? new File[0] : listFiles;
    }
}
