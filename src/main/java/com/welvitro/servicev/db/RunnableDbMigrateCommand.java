/*
 * Runs Dropwizard's db migrate command from code, not from the command line, applying
 * migrations.xml to the data source in the given configuration. The constructor stores the
 * configuration, and run passes it to the command together with a namespace built here.
 */
package com.welvitro.servicev.db;

import com.welvitro.servicev.SvpConfiguration;

import io.dropwizard.db.DataSourceFactory;
import io.dropwizard.db.DatabaseConfiguration;
import io.dropwizard.migrations.DbMigrateCommand;

import java.util.HashMap;

import net.sourceforge.argparse4j.inf.Namespace;

public class RunnableDbMigrateCommand extends DbMigrateCommand<SvpConfiguration>
{
	private final SvpConfiguration configuration;

	/**
	 * Adapter that lets the command read the data source from SvpConfiguration.
	 */
	private static class SvpConfigurationDatabaseConfiguration implements DatabaseConfiguration<SvpConfiguration>
	{
		@Override
		public DataSourceFactory getDataSourceFactory( SvpConfiguration configuration )
		{
			return configuration.getDataSourceFactory();
		}
	}

	public RunnableDbMigrateCommand( SvpConfiguration configuration )
	{
		super( new SvpConfigurationDatabaseConfiguration(), SvpConfiguration.class, "migrations.xml" );
		this.configuration = configuration;
	}

	public void run() throws Exception
	{
		// The bootstrap argument is null; the namespace sets dry-run to false, so the changes are
		// applied to the database.
		run( null, createNamespace(), configuration );
	}

	private Namespace createNamespace()
	{
		HashMap<String, Object> map = new HashMap<>();
		map.put( "dry-run", false );
		return new Namespace( map );
	}
}
