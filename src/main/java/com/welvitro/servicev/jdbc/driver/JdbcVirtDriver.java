package com.welvitro.servicev.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcVirtDriver implements Driver {

    public static final String DRIVER_URL_PREFIX = "jdbc:servicev:";
    private static final int DEFAULT_PORT = 12937;
    /**
     * Group 1 is the host: a word character followed by at least one word character, dot or
     * hyphen. Group 2 is only the inner repetition, so the port of one to five digits is group 3.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("jdbc:servicev://(\\w(\\w|\\.|\\-)+):(\\d{1,5})");

    private static final JdbcVirtDriver INSTANCE = new JdbcVirtDriver();

    static {
        try {
            DriverManager.registerDriver(INSTANCE);
        }
        catch (SQLException e) {
            // if registration fails we completely prevent JdbcVirtDriver from being loaded by class-loader in the first place
            throw new IllegalStateException("Failed to register instance");
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // matches() requires the whole URL to fit the pattern, so trailing text such as a path or
        // parameters makes connect return null.
        Matcher matcher = URL_PATTERN.matcher(url);
        if (matcher.matches()) {
            String host = matcher.group(1);
            String portString = matcher.group(3);
            int port = portString == null? DEFAULT_PORT: Integer.parseInt(portString);
            try {
				return new RemoteJdbcVirtConnection(host, port);
			}
			catch (Exception e) {
				throw new SQLException("Failed to connect to server using URL "+url, e);
			}
        }
        // Returning null instead of throwing lets DriverManager go on to try the other registered
        // drivers for this URL.
        return null;
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return URL_PATTERN.matcher(url).matches();
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("Can't get parent logger");
	}


}
