/*
 * Holds LoadUI test settings taken from the command line. As each setter stores a value, it
 * records in passedParams whether that option carried content, and LoadUIProjectRunner forwards
 * that list to analytics. Recording goes through record, which appends the option's short name
 * followed by "true", at most once per option. Getters return the stored references directly.
 */
package com.welvitro.ready.cmd.runner.loaduicommandlinerunner;

import com.eviware.loadui.cmd.LoadUITestParams;
import com.eviware.soapui.support.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nullable;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;

public class LoadUITestParamsImpl implements LoadUITestParams {
    /**
     * Agent name mapped to its scenario names. A null array means no scenarios were listed for
     * that agent.
     */
    private Map<String, String[]> agents;
    private Long timeout;
    private Boolean local;
    private String environment;
    private String users;
    private String[] limits;
    private String reportsDirectory;
    private ReportFormat reportsFormat;
    private String[] statisticsPages;
    private String abort;
    private Properties rawDataExport;
    private String loadTestName;
    private Properties systemProperties;
    private Properties globalProperties;
    private Properties projectProperties;
    private boolean generateJUnitReport;
    private boolean groupJUnitReportByAssertions;

    /**
     * Grows in pairs. For example setUsers("10") then setLocal(true) gives ["u", "true", "l",
     * "true"].
     */
    private List<String> passedParams = new ArrayList<>();

    public Map<String, String[]> getAgents() {
        return agents;
    }

    public Long getTimeout() {
        return timeout;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getUsers() {
        return users;
    }

    public String[] getLimits() {
        return limits;
    }

    public Boolean getLocal() {
        return local;
    }

    public String getReportsDirectory() {
        return reportsDirectory;
    }

    public LoadUITestParams.ReportFormat getReportsFormat() {
        return reportsFormat;
    }

    public String[] getStatisticsPages() {
        return statisticsPages;
    }

    public String getAbort() {
        return abort;
    }

    public Properties getRawDataExport() {
        return rawDataExport;
    }

    public String getLoadTestName() {
        return loadTestName;
    }

    public Properties getSystemProperties() {
        return systemProperties;
    }

    public Properties getGlobalProperties() {
        return globalProperties;
    }

    public Properties getProjectProperties() {
        return projectProperties;
    }

    public void setAgents(Map<String, String[]> agents) {
        this.agents = agents;
        // A null or empty map is stored but not recorded.
        if (MapUtils.isNotEmpty(agents)) {
            record(LoadUICommandLineOptions.Options.AGENTS);
        }
    }

    /**
     * "30" is stored as 30L and recorded. Null or non-numeric text leaves the timeout null and
     * records nothing.
     */
    public void setTimeout(@Nullable String timeoutValue) {
        try {
            if (timeoutValue != null) {
                this.timeout = Long.parseLong(timeoutValue);
                record(LoadUICommandLineOptions.Options.TIMEOUT);
                return;
            }
        } catch (NumberFormatException ignored) {
        }
        this.timeout = null;
    }

    public void setLocal(Boolean local) {
        this.local = local;
        recordIf(local, LoadUICommandLineOptions.Options.LOCAL);
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
        recordIfHasContent(environment, LoadUICommandLineOptions.Options.ENVIRONMENT);
    }

    public void setUsers(String users) {
        this.users = users;
        recordIfHasContent(users, LoadUICommandLineOptions.Options.USERS);
    }

    public void setLimits(String[] limits) {
        this.limits = limits;
        recordIfNotEmpty(limits, LoadUICommandLineOptions.Options.LIMITS);
    }

    public void setReportsDirectory(String reportsDirectory) {
        this.reportsDirectory = reportsDirectory;
        recordIfHasContent(reportsDirectory, LoadUICommandLineOptions.Options.REPORTS);
    }

    /**
     * Any non-null format is recorded, including UNKNOWN. So is the default chosen when -F is
     * absent, if that default is non-null.
     */
    public void setReportsFormat(ReportFormat reportsFormat) {
        this.reportsFormat = reportsFormat;
        if (reportsFormat != null) {
            record(LoadUICommandLineOptions.Options.FORMAT);
        }
    }

    public void setStatisticsPages(String[] statisticsPages) {
        this.statisticsPages = statisticsPages;
        // A null or zero-length array is not recorded. Setting the pages twice, as
        // updateTestParams can, still leaves at most one pair.
        recordIfNotEmpty(statisticsPages, LoadUICommandLineOptions.Options.STATISTICS);
    }

    public void setAbort(String abort) {
        this.abort = abort;
        recordIfHasContent(abort, LoadUICommandLineOptions.Options.ABORT);
    }

    public void setRawDataExport(Properties rawDataExport) {
        this.rawDataExport = rawDataExport;
        // The Properties setters call isEmpty on their argument, so it must not be null. Empty
        // Properties are stored without being recorded.
        recordIf(!rawDataExport.isEmpty(), LoadUICommandLineOptions.Options.EXPORT);
    }

    public void setLoadTestName(String loadTestName) {
        this.loadTestName = loadTestName;
        recordIfHasContent(loadTestName, LoadUICommandLineOptions.Options.LOAD_TEST_NAME);
    }

    public void setSystemProperties(Properties systemProperties) {
        this.systemProperties = systemProperties;
        recordIf(!systemProperties.isEmpty(), LoadUICommandLineOptions.Options.SYSTEM_PROPERTY);
    }

    public void setGlobalProperties(Properties globalProperties) {
        this.globalProperties = globalProperties;
        recordIf(!globalProperties.isEmpty(), LoadUICommandLineOptions.Options.GLOBAL_PROPERTY);
    }

    public void setProjectProperties(Properties projectProperties) {
        this.projectProperties = projectProperties;
        recordIf(!projectProperties.isEmpty(), LoadUICommandLineOptions.Options.PROJECT_PROPERTY);
    }

    public void setGenerateJUnitReport(boolean generateJUnitReport) {
        this.generateJUnitReport = generateJUnitReport;
        recordIf(generateJUnitReport, LoadUICommandLineOptions.Options.JUNIT_REPORT);
    }

    public boolean getGenerateJUnitReport() {
        return generateJUnitReport;
    }

    public void setGroupJUnitReportByAssertions(boolean groupJUnitReportByAssertions) {
        this.groupJUnitReportByAssertions = groupJUnitReportByAssertions;
        recordIf(groupJUnitReportByAssertions, LoadUICommandLineOptions.Options.JUNIT_REPORT_GROUP_BY_ASSERTIONS);
    }

    public boolean getGroupJUnitReportByAssertions() {
        return groupJUnitReportByAssertions;
    }

    public List<String> getPassedParams() {
        return passedParams;
    }

    /**
     * Backs the boolean flags and the Properties setters, which pass their non-empty test as the
     * condition.
     */
    private void recordIf(boolean condition, String option) {
        if (condition) {
            record(option);
        }
    }

    private void recordIfNotEmpty(String[] values, String option) {
        if (ArrayUtils.isNotEmpty(values)) {
            record(option);
        }
    }

    /**
     * Records only when the value has content, so null or empty text from an absent option is
     * skipped.
     */
    private void recordIfHasContent(String value, String option) {
        if (StringUtils.hasContent(value)) {
            record(option);
        }
    }

    private void record(String option) {
        // The check makes repeated calls for the same option add nothing. Option names never equal
        // "true", so the "true" entries can't block a real option from being recorded.
        if (!passedParams.contains(option)) {
            passedParams.add(option);
            passedParams.add("true");
        }
    }
}
