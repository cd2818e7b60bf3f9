/*
 * Checks which LoadUI agents are available, taking agent entries from each -a value and from a
 * file named by -f. main points the logging configuration at a bundled log4j.xml, then exits with
 * the code from runFromCommandLine. initCommandLineOptions must store the options before
 * processCommandLine runs, because processCommandLine prints usage from them when it finds no
 * agents. processCommandLine fills the agents map, and runRunner passes that map to the injected
 * LoadUITestCmdLineRunner after the shared LoadUI license check passes.
 */
package com.welvitro.ready.cmd.runner.loaduiagentchecker;

import com.eviware.loadui.cmd.LoadUICmdBaseModule;
import com.eviware.loadui.cmd.LoadUITestCmdLineRunner;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.loadui.util.StringUtils;
import com.welvitro.ready.cmd.runner.AbstractSoapUIRunner;
import com.welvitro.ready.cmd.runner.loaduicommandlinerunner.LoadUIProjectRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;

public class LoadUIAgentChecker extends AbstractSoapUIRunner {
    /**
     * Maps each agent name to its port. A later entry with the same name overwrites an earlier
     * one, because put replaces the value.
     */
    private final Map<String, Integer> agents = new HashMap<>();
    public static final String UNABLE_TO_READ_AGENT_NAMES_FROM_THE_FILE = "Unable to read agent names from the file";
    public static final String LOAD_UI_AGENT_CHECKER = "LoadUI agent checker";
    private AgentCheckerOptions options;

    public static void main(String[] args) throws Exception {
        System.setProperty("loadui.mode", "controller");
        URL resource = LoadUIAgentChecker.class.getResource(
            "/com/welvitro/ready/cmd/runner/loaduiagentchecker/log4j.xml");
        // When the resource URL names a real file, its path is used as is. Otherwise, for example
        // when the resource sits inside an archive, its content is copied to a temporary file that
        // is deleted when the JVM exits, so the logging setup always gets a plain file path.
        if (new File(resource.getPath()).exists()) {
            System.setProperty("soapui.log4j.config", resource.getPath());
            System.setProperty("soapui.log4j.output.config.to.console", Boolean.FALSE.toString());
        } else {
            File file = File.createTempFile("log4j", "");
            file.deleteOnExit();
            try (InputStream in = resource.openConnection().getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            System.setProperty("soapui.log4j.config", file.getPath());
            System.setProperty("soapui.log4j.output.config.to.console", Boolean.FALSE.toString());
        }

        // The value from runFromCommandLine becomes the process exit code.
        System.exit(new LoadUIAgentChecker().runFromCommandLine(args));
    }

    public LoadUIAgentChecker() {
        super(LOAD_UI_AGENT_CHECKER);
    }

    @Override
    protected boolean processCommandLine(CommandLine commandLine) {
        if (commandLine.hasOption("a")) {
            for (String agentList : commandLine.getOptionValues("a")) {
                addAgents(agentList);
            }
        }
        // The file is decoded with the platform default charset. If it can't be read, the error is
        // only logged, so agents given with -a still count.
        if (commandLine.hasOption("f")) {
            String filePath = commandLine.getOptionValue("f");
            if (StringUtils.hasContent(filePath)) {
                try {
                    byte[] encoded = Files.readAllBytes(Paths.get(filePath));
                    addAgents(new String(encoded, Charset.defaultCharset()));
                } catch (IOException e) {
                    log.error(UNABLE_TO_READ_AGENT_NAMES_FROM_THE_FILE);
                }
            }
        }
        // No agents from either source means usage is printed and false is returned.
        if (agents.isEmpty()) {
            new HelpFormatter().printHelp("agentavailability ", options);
        }
        return !agents.isEmpty();
    }

    private void addAgents(String agentNames) {
        // Content is trimmed first, so input made only of whitespace is treated as empty and
        // ignored.
        if (StringUtils.hasContent(agentNames)) {
            agentNames = agentNames.trim();
        }
        if (StringUtils.isNullOrEmpty(agentNames)) {
            return;
        }

        // entries are separated by commas or newlines, each either "name" or "name:port"
        for (String agent : agentNames.replace("\n", ",").split(",")) {
            // Example: "host1:2000,\nhost2" becomes "host1:2000,,host2" and splits into three
            // pieces. The empty middle piece is skipped, host1 maps to 2000 and host2 gets the
            // default port 1991. The port text goes through Integer.valueOf, so a value like
            // "host:" or "host:x" throws NumberFormatException. Trimming also strips a carriage
            // return left over from Windows line endings.
            if (!StringUtils.isNullOrEmpty(agent)) {
                agent = agent.trim();
                if (!StringUtils.isNullOrEmpty(agent)) {
                    int i = agent.indexOf(":");
                    if (i != -1) {
                        agents.put(agent.substring(0, i), Integer.valueOf(agent.substring(i + 1)));
                    } else {
                        agents.put(agent, 1991);
                    }
                }
            }
        }
    }

    @Override
    protected boolean requiresProjectArgument(CommandLine cmd) {
        // The agent check runs without a project file.
        return false;
    }

    @Override
    protected com.google.inject.Module[] modulesToInstall() {
        // Copies the base modules into an array one slot longer and puts LoadUICmdBaseModule in
        // the last slot, so the LoadUI command-line bindings are installed next to the base ones.
        com.google.inject.Module[] modules = super.modulesToInstall();
        com.google.inject.Module[] result = new com.google.inject.Module[modules.length + 1];
        System.arraycopy(modules, 0, result, 0, modules.length);
        result[modules.length] = new LoadUICmdBaseModule();
        return result;
    }

    @Override
    protected SoapUIOptions initCommandLineOptions() {
        options = new AgentCheckerOptions(getTitle());
        return options;
    }

    @Override
    protected boolean runRunner() throws Exception {
        // Reuses LoadUIProjectRunner's static license check. Without a valid license the agents
        // are never contacted.
        if (!LoadUIProjectRunner.checkLicense(log)) {
            return false;
        }
        // The boolean from checkAgents is the runner's result.
        return ((LoadUITestCmdLineRunner) BeanInjector.getBean(LoadUITestCmdLineRunner.class)).checkAgents(this.agents);
    }
}
