/*
 * Turns each analytics event into one text line and appends it to a file fixed at construction.
 * Every provider returned by allocateProvider writes to that same file.
 */
package com.welvitro.ready.core.analytics;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.welvitro.analytics.api.AnalyticsProvider;
import com.welvitro.analytics.api.AnalyticsProviderFactory;

/**
 * Providers that append each analytics event as a line (time, category, name, parameters) to a
 * file, so what would be sent can be inspected.
 */
public class LogAnalyticsProviderFactory implements AnalyticsProviderFactory
{
	private static final Logger log = LoggerFactory.getLogger( LogAnalyticsProviderFactory.class );

	private final Path logFile;

	public LogAnalyticsProviderFactory( String logFilePath )
	{
		this.logFile = Paths.get( logFilePath );
	}

	public AnalyticsProvider allocateProvider()
	{
		return event -> {
			// The line is built before the lock is taken, so only the file write is serialized.
			// Instant prints as ISO-8601 in UTC.
			String line = Instant.now() + " " + event.getCategory() + " " + event.getName() + " " + event.getParameters()
					+ System.lineSeparator();
			// Locking on the class rather than the instance keeps lines whole even when several
			// factories write to the same file.
			synchronized( LogAnalyticsProviderFactory.class )
			{
				try
				{
					// CREATE together with APPEND makes the file on the first write and appends to
					// it afterwards.
					Files.write( logFile, line.getBytes( StandardCharsets.UTF_8 ), StandardOpenOption.CREATE,
							StandardOpenOption.APPEND );
				}
				catch( IOException e )
				{
					// A failed write is only logged at debug level, so that event is dropped and
					// tracking carries on.
					log.debug( "Could not write analytics event to {}", logFile, e );
				}
			}
		};
	}
}
