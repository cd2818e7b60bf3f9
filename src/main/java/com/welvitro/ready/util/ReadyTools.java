package com.welvitro.ready.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Stream, file and platform helpers.
 */
public final class ReadyTools {
    private static final int BUFFER_SIZE = 8192;

    private ReadyTools() {
    }

    /**
     * Reads the stream to its end, or up to maxSize bytes when maxSize is above 0. The stream is
     * not closed.
     */
    /**
     * Opens the link in the system's browser; where there is none (headless) it is only logged.
     */
    public static void openURL(String url) {
        try {
            if (!java.awt.GraphicsEnvironment.isHeadless() && java.awt.Desktop.isDesktopSupported()
                    && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
                java.awt.Desktop.getDesktop().browse(java.net.URI.create(url));
                return;
            }
        } catch (IOException | RuntimeException e) {
            org.slf4j.LoggerFactory.getLogger(ReadyTools.class).warn("Unable to open {}: {}", url, e.getMessage());
            return;
        }
        org.slf4j.LoggerFactory.getLogger(ReadyTools.class).info("No browser to open {}", url);
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
    }

    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");
    }

    public static boolean isLinux() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("linux");
    }

    /**
     * A new, empty directory in the system's temporary folder.
     */
    public static File createTemporaryDirectory() throws IOException {
        return Files.createTempDirectory("readyapi").toFile();
    }

    public static ByteArrayOutputStream readAll(InputStream in, long maxSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        while (maxSize <= 0 || total < maxSize) {
            int toRead = maxSize > 0 ? (int) Math.min(buffer.length, maxSize - total) : buffer.length;
            int read = in.read(buffer, 0, toRead);
            if (read < 0) {
                break;
            }
            out.write(buffer, 0, read);
            total += read;
        }
        return out;
    }
}
