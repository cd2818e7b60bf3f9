package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.DataSourceStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.AbstractDataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.FileDataSource;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;

import org.apache.xmlbeans.XmlObject;

/**
 * A step (type <code>datasource</code>) that reads rows from its data source into its properties,
 * one row per run: the first when it runs, the next each time a Data Source Loop step asks. The
 * values of a row go to the properties in order; properties without a value in the row are left
 * as they are.
 */
public class WsdlDataSourceTestStep extends WsdlTestStepWithPropertyHolder
{
	private final DataSourceStepConfig dataSourceConfig;
	private final AbstractDataSource dataSource;
	private boolean hasNext;
	private int rowCount;

	public WsdlDataSourceTestStep( WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest )
	{
		super( testCase, config, forLoadTest, "/datasource_step.png" );
		XmlObject stepConfig = config.getConfig() == null ? config.addNewConfig() : config.getConfig();
		dataSourceConfig = ( DataSourceStepConfig )stepConfig.changeType( DataSourceStepConfig.type );
		if( !dataSourceConfig.isSetProperties() )
			dataSourceConfig.addNewProperties();
		setPropertyHolder( new XmlBeansPropertiesTestPropertyHolder( this, dataSourceConfig.getProperties() ) );
		if( !dataSourceConfig.isSetDataSourceType() )
			dataSourceConfig.setDataSourceType( FileDataSource.TYPE );
		if( !FileDataSource.TYPE.equals( dataSourceConfig.getDataSourceType() ) )
			throw new IllegalArgumentException( "Unknown data source type [" + dataSourceConfig.getDataSourceType() + "]" );
		dataSource = new FileDataSource();
		dataSource.init( dataSourceConfig.getConfiguration() );
	}

	@Override
	public void prepare( TestCaseRunner testRunner, TestCaseRunContext runContext ) throws Exception
	{
		rowCount = 0;
		hasNext = false;
		dataSource.prepare( testRunner, runContext );
	}

	@Override
	public WsdlTestStepResult run( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		WsdlTestStepResult result = new WsdlTestStepResult( this );
		try
		{
			next( testRunner, runContext );
			result.addMessage( hasNext ? "Row " + rowCount + " read" : "No rows" );
			result.setStatus( TestStepStatus.OK );
		}
		catch( Exception e )
		{
			result.setError( e );
		}
		return result;
	}

	/**
	 * Reads the next row into the properties; false (and the properties unchanged) when there are
	 * no more rows.
	 */
	public boolean next( TestCaseRunner testRunner, TestCaseRunContext runContext ) throws Exception
	{
		String[] row = dataSource.getNextRow( testRunner, runContext );
		hasNext = row != null;
		if( hasNext )
		{
			rowCount++ ;
			String[] names = getPropertyNames();
			for( int i = 0; i < names.length && i < row.length; i++ )
				setPropertyValue( names[i], row[i] );
		}
		return hasNext;
	}

	@Override
	public void finish( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		dataSource.finish( testRunner, runContext );
	}
}
