/*
 * Guice wiring for the server: it installs the license, core and SoapUI modules, binds the engine,
 * storage, security and builder implementations, and provides a DBI plus a DAO built on it. The
 * engine, stats reporter and virt factory are eager singletons, created when the injector is
 * built. The other bindings are created on demand. The DAO provider first registers a Map row
 * mapper on the shared DBI and then creates the on-demand DAO.
 */
package com.welvitro.servicev;

import com.eviware.soapui.SoapUICoreModule;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.VirtEngine;
import com.welvitro.servicev.dao.DeploymentDAO;
import com.welvitro.servicev.engine.impl.DefaultSvpEngine;
import com.welvitro.servicev.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.engine.impl.soapui.SoapUIVirtFactoryImpl;
import com.welvitro.servicev.model.http.impl.HttpVirtEngineServer;
import com.welvitro.servicev.security.SvpSecurity;
import com.welvitro.servicev.security.impl.EndsWith4EverSvpSecurity;
import com.welvitro.servicev.stats.LocalRemoteServerStatsReporter;
import com.welvitro.servicev.storage.VirtStorage;
import com.welvitro.servicev.storage.impl.FileVirtStorage;
import com.welvitro.servicev.virt.VirtBuilder;
import com.welvitro.servicev.virt.VirtBuilderRegistry;
import com.welvitro.servicev.virt.impl.SoapUIVirtBuilder;

import io.dropwizard.jdbi.DBIFactory;
import io.dropwizard.setup.Environment;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.ResultSetMapperFactory;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class SvpServerModule extends AbstractModule
{
	public static final String QUICK_TASK_SCHEDULED_EXECUTOR = "quick_task_executor";
	public static final String LONG_TASK_EXECUTOR = "long_task_executor";

	@Override
	protected void configure()
	{
		// Passes all LicensedModule constants to the headless license initializer.
		install( new HeadlessLicenseInitializerModule( LicensedModule.values() ) );
		install( new ReadyApiCoreModule() );
		install( new SoapUICoreModule() );

		// The executor is created once, when configure runs, and the same instance goes to every
		// injection; its daemon thread does not keep the JVM alive.
		bind( ScheduledExecutorService.class ).annotatedWith( Names.named( QUICK_TASK_SCHEDULED_EXECUTOR ) ).toInstance( quickTasksExecutor() );

		// Eager, so the engine is built when the injector is created and not on first use.
		bind( SvpEngine.class ).to( DefaultSvpEngine.class ).asEagerSingleton();
		bind( VirtStorage.class ).to( FileVirtStorage.class );

		bind( SvpSecurity.class ).to( EndsWith4EverSvpSecurity.class );

		// An untargeted binding lets Guice build the registry through its own injectable
		// constructor.
		bind( VirtBuilderRegistry.class );
		bind( LocalRemoteServerStatsReporter.class ).asEagerSingleton();

		// Set multibinding: injecting Set<VirtBuilder> yields every added builder, and the same
		// applies to VirtEngine below.
		Multibinder.newSetBinder( binder(), VirtBuilder.class ).addBinding().to( SoapUIVirtBuilder.class );

		bind( SoapUIVirtFactory.class ).to( SoapUIVirtFactoryImpl.class ).asEagerSingleton();

		Multibinder.newSetBinder( binder(), VirtEngine.class ).addBinding().to( HttpVirtEngineServer.class );
	}

	@Provides
	@Singleton
	public DBI configuresDBI( SvpConfiguration configuration, Environment environment )
	{
		final DBIFactory factory = new DBIFactory();
		try
		{
			return factory.build( environment, configuration.getDataSourceFactory(), "svp-db" );
		}
		catch( ClassNotFoundException e )
		{
			throw new RuntimeException( e );
		}
	}

	@Provides
	@Singleton
	public DeploymentDAO providesDeploymentDAO( DBI dbi )
	{
		// Any query whose result type is Map gets rows through this mapper, as findAll in the DAO
		// does.
		dbi.registerMapper( new ResultSetMapperFactory()
		{
			@Override
			public boolean accepts( Class type, StatementContext ctx )
			{
				return type.equals( Map.class );
			}

			@Override
			public ResultSetMapper mapperFor( Class type, StatementContext ctx )
			{
				return new ResultSetMapper()
				{
					@Override
					public Object map( int index, ResultSet r, StatementContext ctx ) throws SQLException
					{
						Map<String, Object> map = new HashMap<>();
						// JDBC columns are 1-based, so loop index i reads column i+1; names are
						// lowercased, so a column reported as VIRTID becomes key virtid.
						for( int i = 0; i < r.getMetaData().getColumnCount(); i++ )
						{
							map.put( r.getMetaData().getColumnName( i + 1 ).toLowerCase(), r.getObject( i + 1 ) );
						}
						return map;
					}
				};
			}
		} );
		// onDemand returns a DAO that obtains a handle for each call instead of holding one open.
		return dbi.onDemand( DeploymentDAO.class );
	}

	private static ScheduledExecutorService quickTasksExecutor()
	{
		return Executors.newSingleThreadScheduledExecutor( new ThreadFactoryBuilder().setNameFormat( "svp-quick-task" ).setDaemon( true ).build() );
	}

	private static Executor longRunningTasksExecutor()
	{
		return Executors.newCachedThreadPool( new ThreadFactoryBuilder().setNameFormat( "svp-long-running-task" ).setDaemon( true ).build() );
	}
}
