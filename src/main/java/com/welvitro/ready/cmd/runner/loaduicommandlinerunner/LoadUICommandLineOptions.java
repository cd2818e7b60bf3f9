/*
 * Declares the LoadUI project runner's command-line options and copies the parsed values into a
 * LoadUITestParamsImpl. The constructor registers each option under the short name held in
 * Options, with most descriptions taken from the message bundle. updateTestParams reads a parsed
 * CommandLine and calls the setters of the shared params object, which also record which options
 * carried a value. getScenariosByAgentMap and parseReportFormat are static helpers that turn raw
 * option text into the agent map and the report format enum.
 */
package com.welvitro.ready.cmd.runner.loaduicommandlinerunner;

import com.eviware.loadui.cmd.LoadUITestParams;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.cmd.runner.AbstractSoapUIRunner;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadUICommandLineOptions extends AbstractSoapUIRunner.SoapUIOptions {
	private static final MessageSupport messages = MessageSupport.getMessages(LoadUICommandLineOptions.class);
	private static final Logger logger = LoggerFactory.getLogger(LoadUICommandLineOptions.class);
	public static final String PASSWORD_FOR_THE_ENCRYPTED_PROJECT = "Password for encrypted project";
    public static final String PASSWORD_FOR_THE_ENCRYPTED_SETTINGS_FILE = "Password for encrypted settings file";
    /**
     * The same instance the runner created and passed in. updateTestParams writes into it, and the
     * runner later hands it to the test runner.
     */
    private final LoadUITestParamsImpl testParams;

    /**
     * Short option names. They are also the keys LoadUITestParamsImpl records in its
     * passed-parameter list.
     */
    public static class Options {
		static final String LIMITS = "L";
		static final String SYSTEM_PROPERTY  = "D";
		static final String GLOBAL_PROPERTY = "G";
		static final String PROJECT_PROPERTY = "P";
		static final String LOCAL = "l";
		static final String AGENTS = "a";
		static final String TIMEOUT = "t";
		static final String REPORTS = "r";
		static final String FORMAT = "F";
		static final String STATISTICS = "S";
		static final String ABORT = "A";
		static final String EXPORT = "e";
		static final String LOAD_TEST_NAME = "n";
		static final String HELP = "h";
		static final String ENVIRONMENT = "E";
		static final String PASSWORD = "x";
		static final String SETTINGS_PASSWORD = "v";
		static final String USERS = "u";
		static final String JUNIT_REPORT = "j";
		static final String JUNIT_REPORT_GROUP_BY_ASSERTIONS = "J";

	}

	public LoadUICommandLineOptions(String title, LoadUITestParamsImpl testParams) {
		super(title);
		this.testParams = testParams;
		addOption(Options.PASSWORD, "password", true, PASSWORD_FOR_THE_ENCRYPTED_PROJECT);
        addOption(Options.SETTINGS_PASSWORD, "settings_password", true, PASSWORD_FOR_THE_ENCRYPTED_SETTINGS_FILE);
		addOption(Options.ENVIRONMENT, "environment", true, messages.get("LoadUICommandLineOptions.Environment.Option.Description"));
		addOption(Options.USERS, "users", true, messages.get("LoadUICommandLineOptions.Users.Option.Description"));
		addOption(Options.ABORT, "abort", true, messages.get("LoadUICommandLineOptions.Abort.Option.Description"));
		addOption(Options.AGENTS, "agents", true, messages.get("LoadUICommandLineOptions.Agents.Option.Description"));
		addOption(Options.TIMEOUT, "timeout", true, messages.get("LoadUICommandLineOptions.Timeout.Option.Description"));
		// D, G and P are built without a short name, only a long name equal to the letter. Each
		// takes property=value pairs that valueSeparator splits at '=', so getOptionProperties can
		// return them as Properties.
		addOption(Option.builder().longOpt(Options.SYSTEM_PROPERTY).argName("property=value").hasArgs().valueSeparator()
				.numberOfArgs(2).desc(messages.get("LoadUICommandLineOptions.SystemProperty.Option.Description")).build());
		addOption(Option.builder().longOpt(Options.GLOBAL_PROPERTY).argName("property=value").hasArgs().valueSeparator()
				.numberOfArgs(2).desc(messages.get("LoadUICommandLineOptions.GlobalProperty.Option.Description")).build());
		addOption(Option.builder().longOpt(Options.PROJECT_PROPERTY).argName( "property=value" ).hasArgs().valueSeparator()
				.numberOfArgs(2).desc(messages.get("LoadUICommandLineOptions.ProjectProperty.Option.Description")).build());
		// Export uses the same property=value form but has both the short name e and the long name
		// export.
		addOption(Option.builder(Options.EXPORT).longOpt("export").argName( "property=value" ).hasArgs().valueSeparator()
				.numberOfArgs(2).desc(messages.get("LoadUICommandLineOptions.ExportRawData.Option.Description")).build());
		addOption(Options.FORMAT, "format", true, messages.get("LoadUICommandLineOptions.ReportsFormat.Option.Description"));
		addOption(Options.LIMITS, "limits", true, messages.get("LoadUICommandLineOptions.Limits.Option.Description"));
		addOption(Options.LOCAL, "local", false, messages.get("LoadUICommandLineOptions.Local.Option.Description"));
		addOption(Options.REPORTS, "reports", true, messages.get("LoadUICommandLineOptions.ReportsDirectory.Option.Description"));
		addOption(Options.STATISTICS, "statistics", true, messages.get("LoadUICommandLineOptions.Statistics.Option.Description"));
		// n, j and J are registered without a long name.
		addOption(Options.LOAD_TEST_NAME, true, messages.get("LoadUICommandLineOptions.LoadTestName.Option.Description"));
		addOption(Options.JUNIT_REPORT, false, messages.get("LoadUICommandLineOptions.JUnitReport.Option.Description"));
		addOption(Options.JUNIT_REPORT_GROUP_BY_ASSERTIONS, false, messages.get("LoadUICommandLineOptions.JUnitReportGroupByAssertions.Option.Description"));
        addOption(Options.HELP, "help", false, messages.get("LoadUICommandLineOptions.Help.Option.Description"));
        // K, U and V carry license and account credentials. LoadUIProjectRunner.runRunner reads U
        // and V to log in and activate the license.
        addOption("K", "accessKey", true, "Specifies the license access key.");
        addOption("U", "email", true, "Specifies the email of your SmartBear ID or SwaggerHub account.");
        addOption("V", "slmPassword", true, "Specifies the password of your SmartBear ID or SwaggerHub account.");
	}

	public LoadUITestParams getTestParams() {
		return this.testParams;
	}

    /**
     * Transforms comma separated strings in -a= options to map.
	 */
    public static Map<String, String[]> getScenariosByAgentMap(CommandLine commandLine) {
        // Each -a value is split at its first '='. For example -a host1=s1,s2 -a host2 gives
        // {host1: [s1, s2], host2: null}, where null means no scenario list was given. A repeated
        // agent name keeps only its last value. When -a is absent the result is an empty map,
        // never null.
        Map<String, String[]> result = new HashMap<>();
        if (commandLine.hasOption(Options.AGENTS)) {
            for (String agent : commandLine.getOptionValues((Options.AGENTS))) {
                int indexOf = agent.indexOf("=");
                if (indexOf != -1) {
                    result.put(agent.substring(0, indexOf), agent.substring(indexOf + 1).split(","));
                } else {
                    result.put(agent, null);
                }
            }
        }
        return result;
	}

	public static LoadUITestParams.ReportFormat parseReportFormat(String format) {
		// A null format gives the default. Any other text is upper-cased and matched to an enum
		// constant, so lower-case input works. A name that doesn't match is logged and becomes
		// UNKNOWN instead of aborting the run.
		if (format == null) {
			return LoadUITestParams.ReportFormat.getDefault();
		} else {
			try {
				return LoadUITestParams.ReportFormat.valueOf(format.toUpperCase());
			} catch (Exception e) {
				logger.warn(String.format(messages.get("LoadUICommandLineOptions.UnknownReportFormat"), format));
				return LoadUITestParams.ReportFormat.UNKNOWN;
			}

		}
	}

	/**
     * updates testParm values with command line options
     */
    public void updateTestParams(CommandLine commandLine) {
        testParams.setEnvironment(commandLine.getOptionValue(Options.ENVIRONMENT));
        testParams.setUsers(commandLine.getOptionValue(Options.USERS));
        // The limits text is split at ':', so "60:1000" becomes ["60", "1000"]. Without -L,
        // setLimits is never called and the limits stay unset.
        if (commandLine.getOptionValue(Options.LIMITS) != null) {
            testParams.setLimits(commandLine.getOptionValue(Options.LIMITS).split(":"));
        }
        testParams.setLocal(commandLine.hasOption(Options.LOCAL));
        // The agents are always set, as an empty map when -a is absent.
        testParams.setAgents(getScenariosByAgentMap(commandLine));
        testParams.setTimeout(commandLine.getOptionValue(Options.TIMEOUT));
        // commons-cli returns empty Properties for an absent option. That matters because the
        // Properties setters call isEmpty on what they receive.
        testParams.setRawDataExport(commandLine.getOptionProperties(Options.EXPORT));
        testParams.setReportsDirectory(commandLine.getOptionValue(Options.REPORTS));
        testParams.setReportsFormat(parseReportFormat(commandLine.getOptionValue(Options.FORMAT)));
        // getOptionValues returns null when -S is absent. The null is then replaced by an empty
        // array, so consumers always get an array. Only a non-empty array is recorded as passed.
        testParams.setStatisticsPages(commandLine.getOptionValues(Options.STATISTICS));
        if (testParams.getStatisticsPages() == null) {
            testParams.setStatisticsPages(new String[0]);
        }
        testParams.setAbort(commandLine.getOptionValue(Options.ABORT));
        testParams.setLoadTestName(commandLine.getOptionValue(Options.LOAD_TEST_NAME));
        testParams.setSystemProperties(commandLine.getOptionProperties(Options.SYSTEM_PROPERTY));
        testParams.setGlobalProperties(commandLine.getOptionProperties(Options.GLOBAL_PROPERTY));
        testParams.setProjectProperties(commandLine.getOptionProperties(Options.PROJECT_PROPERTY));
        testParams.setGenerateJUnitReport(commandLine.hasOption(Options.JUNIT_REPORT));
        testParams.setGroupJUnitReportByAssertions(commandLine.hasOption(Options.JUNIT_REPORT_GROUP_BY_ASSERTIONS));
    }
}
