package com.eviware.soapui.impl.wsdl.teststeps;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.xmlbeans.XmlObject;

import com.eviware.soapui.config.JdbcRequestTestStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.Service;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.StringUtils;

/**
 * A step (type <code>jdbc</code>) that runs a query over JDBC. With an environment applied, the
 * connection string and credentials of the step's service in that environment are used until the
 * environment is reset.
 */
public class ProJdbcRequestTestStep extends WsdlTestStep
{
	public static final String TYPE = "jdbc";

	private final JdbcRequestTestStepConfig jdbcConfig;
	private String connectionString;
	private String username;
	private String password;

	public ProJdbcRequestTestStep( WsdlTestCase testCase, TestStepConfig config )
	{
		super( testCase, config, "/jdbc_request.png" );
		XmlObject stepConfig = config.getConfig() == null ? config.addNewConfig() : config.getConfig();
		jdbcConfig = ( JdbcRequestTestStepConfig )stepConfig.changeType( JdbcRequestTestStepConfig.type );
		resetEnvironment();
	}

	public String getConnectionString()
	{
		return connectionString;
	}

	/**
	 * Takes the connection of the step's service from the named environment; the step keeps its own
	 * when the environment does not exist or has no such service.
	 */
	public void applyEnvironment( String environmentName )
	{
		if( !( getProject() instanceof WsdlProjectPro ) )
			return;
		Environment environment = ( ( WsdlProjectPro )getProject() ).getEnvironmentByName( environmentName );
		Service service = environment == null ? null : environment.getService( jdbcConfig.getService() );
		if( service == null || service.getEndpoint() == null )
			return;
		connectionString = service.getEndpoint().getConfig().getStringValue();
		if( StringUtils.hasContent( service.getEndpoint().getConfig().getUsername() ) )
			username = service.getEndpoint().getConfig().getUsername();
		if( StringUtils.hasContent( service.getEndpoint().getConfig().getPassword() ) )
			password = service.getEndpoint().getConfig().getPassword();
	}

	/**
	 * Back to the step's own connection.
	 */
	public void resetEnvironment()
	{
		connectionString = jdbcConfig.getConnectionString();
		username = jdbcConfig.getUsername();
		password = jdbcConfig.getPassword();
	}

	@Override
	public WsdlTestStepResult run( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		WsdlTestStepResult result = new WsdlTestStepResult( this );
		try( Connection connection = DriverManager.getConnection( connectionString, username, password );
				Statement statement = connection.createStatement() )
		{
			if( statement.execute( jdbcConfig.getQuery() ) )
			{
				int rows = 0;
				try( ResultSet resultSet = statement.getResultSet() )
				{
					while( resultSet.next() )
						rows++ ;
				}
				result.addMessage( rows + " row(s) returned" );
			}
			else
			{
				result.addMessage( statement.getUpdateCount() + " row(s) updated" );
			}
			result.setStatus( TestStepStatus.OK );
		}
		catch( Exception e )
		{
			result.setError( e );
		}
		return result;
	}
}
