/*
 * Writes one row of values per run into a JDBC data sink whose settings live in the step config.
 * The constructor makes sure the properties element exists, binds the step's properties to it,
 * fixes the sink type and initialises the sink from the stored configuration. prepare, run and
 * finish forward to the sink's own prepare, save and finish. release frees the sink before the
 * step itself.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.DataSinkStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.AbstractDataSink;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.JDBCConnectionDataSink;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.types.StringToStringMap;

import org.apache.xmlbeans.XmlObject;

/**
 * A step (type <code>datasink</code>) that writes the values of its properties, expanded in the
 * run's context, to its data sink each time it runs: one row per run. The sink is prepared when
 * the test case run starts and finished when it ends.
 */
public class WsdlDataSinkTestStep extends WsdlTestStepWithPropertyHolder
{
	private final DataSinkStepConfig dataSinkConfig;
	private final AbstractDataSink dataSink;

	public WsdlDataSinkTestStep( WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest )
	{
		super( testCase, config, forLoadTest, "/datasink_step.png" );
		XmlObject stepConfig = config.getConfig() == null ? config.addNewConfig() : config.getConfig();
		dataSinkConfig = ( DataSinkStepConfig )stepConfig.changeType( DataSinkStepConfig.type );
		// Without this step the properties getter would return null, and the holder below would
		// have no element to keep values in.
		if( !dataSinkConfig.isSetProperties() )
			dataSinkConfig.addNewProperties();
		setPropertyHolder( new XmlBeansPropertiesTestPropertyHolder( this, dataSinkConfig.getProperties() ) );
		// A config with no sink type gets the JDBC type; any other stored type makes the
		// constructor throw, so only JDBC sinks are built.
		if( !dataSinkConfig.isSetDataSinkType() )
			dataSinkConfig.setDataSinkType( JDBCConnectionDataSink.TYPE );
		if( !JDBCConnectionDataSink.TYPE.equals( dataSinkConfig.getDataSinkType() ) )
			throw new IllegalArgumentException( "Unknown data sink type [" + dataSinkConfig.getDataSinkType() + "]" );
		dataSink = new JDBCConnectionDataSink();
		// Runs after the type check and gives the sink this step together with the stored
		// configuration.
		dataSink.init( this, dataSinkConfig.getConfiguration() );
	}

	public AbstractDataSink getDataSink()
	{
		return dataSink;
	}

	/**
	 * Keeps the sink's settings in the step's config.
	 */
	public void setDataSinkConfiguration( XmlObject configuration )
	{
		// Only the stored config changes; this call does not re-initialise the sink built in the
		// constructor.
		dataSinkConfig.setConfiguration( configuration );
	}

	@Override
	public void prepare( TestCaseRunner testRunner, TestCaseRunContext runContext ) throws Exception
	{
		dataSink.prepare( testRunner, runContext );
	}

	@Override
	public WsdlTestStepResult run( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		WsdlTestStepResult result = new WsdlTestStepResult( this );
		StringToStringMap values = new StringToStringMap();
		// Expansion happens before the try, so an exception raised here leaves run instead of
		// being recorded on the result.
		for( String name : getPropertyNames() )
			values.put( name, PropertyExpander.expandProperties( runContext, getPropertyValue( name ) ) );
		try
		{
			// save decides success; the message counts every property, e.g. three properties give
			// Wrote 3 value(s).
			if( dataSink.save( testRunner, runContext, values ) )
			{
				result.addMessage( "Wrote " + values.size() + " value(s)" );
				result.setStatus( TestStepStatus.OK );
			}
			else
			{
				result.addMessage( "Values were not written" );
				result.setStatus( TestStepStatus.FAILED );
			}
		}
		catch( Exception e )
		{
			result.setError( e );
		}
		return result;
	}

	@Override
	public void finish( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		dataSink.finish( testRunner, runContext );
	}

	@Override
	public void release()
	{
		dataSink.release();
		// The sink is released before the step's own resources.
		super.release();
	}
}
