package com.eviware.soapui.impl.wsdl.actions.iface.tools.support;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs an external tool installed on this machine for a WSDL API: code generators get the API's
 * definition and write into a new output folder. The tool's folder is a {@code ToolsSettings}
 * setting; without it the user is told the tool is not configured. The tool runs in the
 * background and its exit code and output are shown when it ends.
 */
public abstract class AbstractToolsAction extends AbstractSoapUIAction<WsdlInterface> {
    private static final Logger log = LoggerFactory.getLogger(AbstractToolsAction.class);
    private static final int SHOWN_OUTPUT = 2000;

    private final String toolName;
    private final String locationSetting;

    protected AbstractToolsAction(String toolName, String locationSetting, String name, String description) {
        super(name, description);
        this.toolName = toolName;
        this.locationSetting = locationSetting;
    }

    /**
     * The command line that runs the tool from its folder for the definition, writing into output.
     */
    protected abstract List<String> buildCommand(File toolHome, String definition, File output) throws IOException;

    /**
     * Whether the tool works from the API's definition (monitors do not).
     */
    protected boolean needsDefinition() {
        return true;
    }

    @Override
    public void perform(WsdlInterface iface, Object param) {
        String location = ApplicationEnvironment.getSettings().getString(locationSetting, "");
        if (!StringUtils.hasContent(location)) {
            UISupport.showErrorMessage(toolName + " is not configured: set its folder in the Tools preferences");
            return;
        }
        String definition = iface == null ? null : iface.getDefinition();
        if (needsDefinition() && !StringUtils.hasContent(definition)) {
            UISupport.showErrorMessage("The API has no definition for " + toolName + " to work from");
            return;
        }
        List<String> command;
        File output;
        try {
            output = Files.createTempDirectory(toolName.replaceAll("\\W", "") + "-").toFile();
            command = buildCommand(new File(location), definition, output);
        } catch (IOException e) {
            UISupport.showErrorMessage(e);
            return;
        }
        Thread runner = new Thread(() -> run(command, output), toolName);
        runner.setDaemon(true);
        runner.start();
    }

    private void run(List<String> command, File output) {
        log.info("Running {}", command);
        try {
            Process process = new ProcessBuilder(command).directory(output).redirectErrorStream(true).start();
            String text;
            try (InputStream in = process.getInputStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            int exitCode = process.waitFor();
            String shown = text.length() > SHOWN_OUTPUT ? "..." + text.substring(text.length() - SHOWN_OUTPUT) : text;
            UISupport.showInfoMessage(toolName + " ended with exit code " + exitCode + "\nOutput folder: " + output + "\n\n" + shown,
                    getName());
        } catch (IOException e) {
            UISupport.showErrorMessage("Could not run " + toolName + ": " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A script in the tool's bin folder: name.bat on Windows, name.sh (or name when that is absent)
     * elsewhere.
     */
    protected static String script(File toolHome, String name) {
        File bin = new File(toolHome, "bin");
        if (System.getProperty("os.name", "").startsWith("Windows")) {
            return new File(bin, name + ".bat").getPath();
        }
        File sh = new File(bin, name + ".sh");
        return (sh.exists() ? sh : new File(bin, name)).getPath();
    }

    /**
     * A configuration file written into the output folder.
     */
    protected static File writeConfig(File output, String fileName, String content) throws IOException {
        File file = new File(output, fileName);
        Files.writeString(file.toPath(), content);
        return file;
    }
}
