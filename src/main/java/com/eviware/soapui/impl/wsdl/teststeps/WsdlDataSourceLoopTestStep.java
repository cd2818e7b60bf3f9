package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.DataSourceLoopStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.StringUtils;

import java.util.List;

import org.apache.xmlbeans.XmlObject;

/**
 * A step (type <code>datasourceloop</code>) that has its Data Source step read the next row and,
 * when there is one, makes the run go on with the target step (the step after the data source when
 * none is set); after the last row the run goes on after the loop.
 */
public class WsdlDataSourceLoopTestStep extends WsdlTestStepWithProperties
{
	private final DataSourceLoopStepConfig loopConfig;

	public WsdlDataSourceLoopTestStep( WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest )
	{
		super( testCase, config, true, forLoadTest, "/datasource_loop_step.png" );
		XmlObject stepConfig = config.getConfig() == null ? config.addNewConfig() : config.getConfig();
		loopConfig = ( DataSourceLoopStepConfig )stepConfig.changeType( DataSourceLoopStepConfig.type );
	}

	@Override
	public WsdlTestStepResult run( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		WsdlTestStepResult result = new WsdlTestStepResult( this );
		List<WsdlTestStep> steps = getTestCase().getTestStepList();
		int dataSourceIndex = -1;
		for( int i = 0; i < steps.size(); i++ )
			if( steps.get( i ) instanceof WsdlDataSourceTestStep && steps.get( i ).getName().equals( loopConfig.getDataSourceStep() ) )
				dataSourceIndex = i;
		if( dataSourceIndex < 0 )
		{
			result.setError( new IllegalStateException( "Missing Data Source step [" + loopConfig.getDataSourceStep() + "]" ) );
			return result;
		}

		try
		{
			if( ( ( WsdlDataSourceTestStep )steps.get( dataSourceIndex ) ).next( testRunner, runContext ) )
			{
				if( StringUtils.hasContent( loopConfig.getTargetStep() ) )
					( ( WsdlTestCaseRunner )testRunner ).gotoStepByName( loopConfig.getTargetStep() );
				else
					( ( WsdlTestCaseRunner )testRunner ).gotoStep( dataSourceIndex + 1 );
				result.addMessage( "Next row read, looping" );
			}
			else
			{
				result.addMessage( "No more rows" );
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
