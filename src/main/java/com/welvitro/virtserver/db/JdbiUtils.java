/*
 * Builds and caches Jdbi instances for H2 and PostgreSQL URLs. createJdbi first rewrites H2 URLs
 * through H2UrlModifier, taking the DB_CLOSE_ON_EXIT value from the CLI flag. createJdbiInternal
 * then returns the cached instance for the same credentials and rewritten URL. If none exists, it
 * creates one with the matching data source and installs the SqlObject plugin. Calling setCliMode
 * changes the rewritten H2 URL, so later calls create and cache an instance separate from any
 * built earlier.
 */
package com.welvitro.virtserver.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.h2.jdbcx.JdbcConnectionPool;
import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.core.h2.H2DatabasePlugin;
import org.jdbi.v3.sqlobject.SqlObjectPlugin;
import org.jetbrains.annotations.NotNull;

public class JdbiUtils {
    private static final H2UrlModifier h2UrlModifier = new H2UrlModifier();
    /**
     * Accessed only inside the synchronized createJdbiInternal, which guards this plain HashMap;
     * entries are never removed.
     */
    private static final Map<JdbiKey, Jdbi> jdbiConnections = new HashMap<>();
    private static final AtomicBoolean cliMode = new AtomicBoolean(false);

    private JdbiUtils() {}

    /**
     * Returns null for an SQL NULL column instead of failing on the conversion.
     */
    public static Instant getInstant(ResultSet resultSet, int columnIndex) throws SQLException {
        Timestamp timestamp = resultSet.getTimestamp(columnIndex);
        return timestamp == null ? null : timestamp.toInstant();
    }

    public static Jdbi createJdbi(String url, String username, String password) {
        // In-memory H2 URLs get delay -1, which keeps the database open until the JVM exits. Other
        // URLs get Integer.MAX_VALUE. Example: "jdbc:h2:mem:t" with CLI mode off becomes
        // "jdbc:h2:mem:t;DB_CLOSE_ON_EXIT=FALSE;DB_CLOSE_DELAY=-1".
        String modifiedUrl = h2UrlModifier.reconfigure(url, cliMode.get(), url.toLowerCase(Locale.ROOT).startsWith("jdbc:h2:mem:") ? -1 : Integer.MAX_VALUE);

        // Null or blank credentials become "", so JdbiKey.equals never compares nulls and such
        // calls share one cache entry.
        return createJdbiInternal(StringUtils.defaultIfBlank(username, ""), StringUtils.defaultIfBlank(password, ""), modifiedUrl);
    }

    @NotNull
    private static synchronized Jdbi createJdbiInternal(String username, String password, String modifiedUrl) {
        // If the factory throws for an unsupported URL, computeIfAbsent records no entry and the
        // exception reaches the caller.
        return jdbiConnections.computeIfAbsent(new JdbiKey(username, password, modifiedUrl), key -> {
            Jdbi jdbi;
            // The prefix tests ignore case, and "jdbc:postgres" also covers URLs beginning
            // "jdbc:postgresql:".
            if (modifiedUrl.toLowerCase(Locale.ROOT).startsWith("jdbc:h2")) {
                jdbi = createH2Jdbi(username, password, modifiedUrl);
            } else if (modifiedUrl.toLowerCase(Locale.ROOT).startsWith("jdbc:postgres")) {
                jdbi = createPostgresJdbi(username, password, modifiedUrl);
            } else {
                throw new IllegalArgumentException("Supplied jdbc url does not seem to be in the correct format. The jdbc url should start with 'jdbc:h2' or 'jdbc:postgres'.");
            }
            installPlugins(jdbi);
            return jdbi;
        });
    }

    @NotNull
    private static Jdbi createH2Jdbi(String username, String password, String modifiedUrl) {
        // H2 gets a connection pool from its own driver plus the H2 JDBI plugin; PostgreSQL
        // instances get only the SqlObject plugin added below.
        Jdbi jdbi = Jdbi.create(JdbcConnectionPool.create(modifiedUrl, username, password));
        jdbi.installPlugin(new H2DatabasePlugin());
        return jdbi;
    }

    @NotNull
    private static Jdbi createPostgresJdbi(String username, String password, String modifiedUrl) {
        PostgresDatasource dataSource = new PostgresDatasource();
        dataSource.setUrl(modifiedUrl);
        dataSource.setUser(username);
        dataSource.setPassword(password);

        Jdbi jdbi = Jdbi.create(dataSource);
        return jdbi;
    }

    public static void setCliMode() {
        // One-way switch with no reset; it affects only URLs rewritten after the call.
        cliMode.set(true);
    }

    private static void installPlugins(Jdbi jdbi) {
        jdbi.installPlugin(new SqlObjectPlugin());
    }

    /**
     * Value equality over all three fields, so the same URL with a different password gets its own
     * Jdbi instance.
     */
    private static class JdbiKey {
        private final String username;
        private final String password;
        private final String modifiedUrl;

        public JdbiKey(String username, String password, String modifiedUrl) {
            this.username = username;
            this.password = password;
            this.modifiedUrl = modifiedUrl;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            JdbiKey jdbiKey = (JdbiKey) o;
            return username.equals(jdbiKey.username) && password.equals(jdbiKey.password) && modifiedUrl.equals(jdbiKey.modifiedUrl);
        }

        @Override
        public int hashCode() {
            return Objects.hash(username, password, modifiedUrl);
        }
    }
}
