package com.welvitro.ready.ui;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The desktop started as the program starts it (ReadyApiMain.main, its injector and security
 * manager), in its own JVM under the display CI provides (xvfb-run).
 */
class DesktopStartTest {
    @TempDir
    File home;

    @Test
    void mainWindowOpensWithItsModulesAndTheStartPageOpensTheLicenceManager() throws Exception {
        File dataDir = new File(home, ".readyapi");
        dataDir.mkdirs();
        Files.writeString(new File(dataDir, "system.properties").toPath(), "probe.marker=read\n");

        Result result = start(DesktopStartProbe.class.getName(), "-U", "tester@example.com", "-V", "secret");
        assertEquals(0, result.exitCode, result.output);
        String buttons = result.value("buttons");
        for (String module : new String[] {"Start", "APIs", "Functional", "Virtualization", "Performance", "Integrations"}) {
            assertTrue(buttons.contains(module), buttons);
        }
        // the SLM account given with -U/-V is logged into before the licences are looked up; nothing accepts it here
        assertTrue(result.output.contains("SLM login failed"), result.output);
        // the user's system.properties file is read before anything else
        assertEquals("read", result.value("marker"));
        // workspace: a project created in the start's workspace
        assertEquals("Shop,1", result.value("created"));
        // the start page's licence callback opens the licence manager (no licence: the stand-in refuses)
        assertEquals("Manage Licenses", result.value("dialog"));
        // the APIs toolbar's New follows the workspace the start selected: it made a project
        assertEquals("Made", result.value("made"));
    }

    @Test
    void aStartFailureExitsWith9() throws Exception {
        // every option takes a value, so "-w" alone fails parsing and ends the start
        Result result = start(ReadyApiMain.class.getName(), "-w");
        assertEquals(9, result.exitCode, result.output);
    }

    private Result start(String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home.getPath(), "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(List.of(args));
        File log = new File(home, "desktop.log");
        Process process = new ProcessBuilder(command).directory(home).redirectErrorStream(true).redirectOutput(log).start();
        try {
            if (!process.waitFor(90, TimeUnit.SECONDS)) {
                throw new AssertionError("desktop did not end in time");
            }
        } finally {
            process.destroyForcibly();
        }
        return new Result(process.exitValue(), Files.readString(log.toPath(), StandardCharsets.UTF_8));
    }

    private static final class Result {
        final int exitCode;
        final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }

        String value(String key) {
            for (String line : output.split("\\R")) {
                if (line.startsWith("PROBE " + key + "=")) {
                    return line.substring(("PROBE " + key + "=").length());
                }
            }
            throw new AssertionError("no " + key + " in\n" + output);
        }
    }
}
