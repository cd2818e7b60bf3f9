/*
 * Moves license token files from the user's .readyapi folder to .virtserver by running an external
 * script and echoing its output to both the log and stdout. moveLicenseFile is the entry point and
 * catches every failure, logging a request to move the file by hand, so callers never receive an
 * exception from it.
 */
package com.welvitro.virtserver.license;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseUtil {

    private static final Logger log = LoggerFactory.getLogger(LicenseUtil.class);

    public static void moveLicenseFile(){
        final String userHome = System.getProperty("user.home");
        final String fromPath = userHome + File.separator + ".readyapi";
        final String toPath = userHome + File.separator + ".virtserver";

        try {
            moveSlmLicenseFile();
        } catch (InterruptedException ie) {
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up the stack can still see the interruption.
            Thread.currentThread().interrupt();
            log.warn("License file move was interrupted. Please move VirtServer-token.dat from {} to {} manually and restart the virtserver.", fromPath, toPath, ie);
        } catch (Exception e) {
            log.warn("Failed to move license files. Please move VirtServer-token.dat from {} to {} manually and restart the virtserver.", fromPath, toPath, e);
        }
    }

    private static void moveSlmLicenseFile() throws InterruptedException, IOException {
        ProcessBuilder processBuilder;
        // The script is named by a relative path: Windows runs the batch file directly, and other
        // systems pass the shell script to sh.
        if (SystemUtils.IS_OS_WINDOWS) {
            processBuilder = new ProcessBuilder("move-license-files.bat");
        } else {
            processBuilder = new ProcessBuilder("sh", "move-license-files.sh");
        }

        // Merging stderr into stdout lets one read capture all messages in order and leaves no
        // second pipe that could fill up and block the script.
        Process process = processBuilder
                .redirectErrorStream(true)
                .start();

        // Reading until end of stream before waitFor matters: waiting first could hang if the
        // script blocks writing to a full, unread pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        process.waitFor();

        // The exit code only chooses the log level; a non-zero exit is not raised as an error.
        if (process.exitValue() != 0) {
            log.warn(String.format("%n%s", output));
            System.out.println(output);
        } else {
            log.info(String.format("%n%s", output));
            System.out.println(output);
        }
    }
}
