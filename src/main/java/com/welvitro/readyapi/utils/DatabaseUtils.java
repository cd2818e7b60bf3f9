package com.welvitro.readyapi.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks on the H2 database file a JDBC URL points at.
 */
public final class DatabaseUtils {
    private static final String JDBC_PREFIX = "jdbc:";
    private static final String H2_PREFIX = "jdbc:h2:";
    private static final String OLD_PAGE_STORE_SUFFIX = ".h2.db";
    private static final String MV_STORE_SUFFIX = ".mv.db";
    // The MVStore file header (first block) holds "format:N"; H2 2.x writes format 2 and up.
    private static final Pattern FORMAT = Pattern.compile("format:(\\d+)");
    private static final int FIRST_H2_2_FORMAT = 2;
    private static final int HEADER_SIZE = 4096;

    private DatabaseUtils() {
    }

    /**
     * The path of the local H2 database file (without its suffix) the URL names, or null when the
     * URL is not an H2 file database (another database, in-memory or a remote H2 server).
     */
    public static String findDatabaseName(String url) throws DatabaseValidationException {
        if (url == null || !url.startsWith(JDBC_PREFIX)) {
            throw new DatabaseValidationException("Unable to read the database URL: " + url);
        }
        if (!url.startsWith(H2_PREFIX)) {
            return null;
        }
        String name = url.substring(H2_PREFIX.length());
        int options = name.indexOf(';');
        if (options >= 0) {
            name = name.substring(0, options);
        }
        if (name.startsWith("mem:") || name.startsWith("tcp:") || name.startsWith("ssl:")) {
            return null;
        }
        if (name.startsWith("file:")) {
            name = name.substring("file:".length());
        }
        if (name.isEmpty()) {
            throw new DatabaseValidationException("The database URL names no database: " + url);
        }
        if (name.startsWith("~")) {
            name = System.getProperty("user.home") + name.substring(1);
        }
        return name;
    }

    /**
     * Whether the database file was written by an H2 older than 2.x, which H2 2.x cannot open.
     */
    public static boolean migrationNeeded(String databaseName) {
        if (Files.exists(Paths.get(databaseName + OLD_PAGE_STORE_SUFFIX))) {
            return true;
        }
        Path mvStore = Paths.get(databaseName + MV_STORE_SUFFIX);
        if (!Files.isRegularFile(mvStore)) {
            return false;
        }
        try (InputStream in = Files.newInputStream(mvStore)) {
            String header = new String(in.readNBytes(HEADER_SIZE), StandardCharsets.ISO_8859_1);
            Matcher matcher = FORMAT.matcher(header);
            return matcher.find() && Integer.parseInt(matcher.group(1)) < FIRST_H2_2_FORMAT;
        } catch (IOException e) {
            return false;
        }
    }
}
