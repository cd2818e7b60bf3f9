package com.eviware.soapui.impl.wsdl.teststeps.datagen;

import com.eviware.soapui.config.DataGeneratorConfig;
import com.eviware.soapui.config.DataGeneratorStepConfig;
import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepResult;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepWithPropertyHolder;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.xmlbeans.XmlObject;

/**
 * A step (type <code>datagen</code>) with one property per generator; each run gives every
 * property its generator's next value. A <code>Number</code> generator counts from its minimum to
 * its maximum by its step and starts over, a <code>List</code> generator goes through its values
 * and starts over; a random generator picks a number in the range, or a value of the list,
 * instead. Sequences start over with each test case run.
 */
public class WsdlDataGeneratorTestStep extends WsdlTestStepWithPropertyHolder
{
	public static final String NUMBER_TYPE = "Number";
	public static final String LIST_TYPE = "List";

	private final DataGeneratorStepConfig generatorConfig;
	private final long[] positions;

	public WsdlDataGeneratorTestStep( WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest )
	{
		super( testCase, config, forLoadTest, "/datagen_step.png" );
		XmlObject stepConfig = config.getConfig() == null ? config.addNewConfig() : config.getConfig();
		generatorConfig = ( DataGeneratorStepConfig )stepConfig.changeType( DataGeneratorStepConfig.type );
		// the generated values are not kept in the project
		PropertiesTypeConfig properties = PropertiesTypeConfig.Factory.newInstance();
		for( DataGeneratorConfig generator : generatorConfig.getGeneratorList() )
			properties.addNewProperty().setName( generator.getName() );
		setPropertyHolder( new XmlBeansPropertiesTestPropertyHolder( this, properties ) );
		positions = new long[generatorConfig.sizeOfGeneratorArray()];
	}

	@Override
	public void prepare( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		java.util.Arrays.fill( positions, 0 );
	}

	@Override
	public WsdlTestStepResult run( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		WsdlTestStepResult result = new WsdlTestStepResult( this );
		List<DataGeneratorConfig> generators = generatorConfig.getGeneratorList();
		try
		{
			for( int i = 0; i < generators.size(); i++ )
			{
				String value = nextValue( generators.get( i ), i );
				setPropertyValue( generators.get( i ).getName(), value );
				result.addMessage( generators.get( i ).getName() + " = " + value );
			}
			result.setStatus( TestStepStatus.OK );
		}
		catch( RuntimeException e )
		{
			result.setError( e );
		}
		return result;
	}

	private String nextValue( DataGeneratorConfig generator, int index )
	{
		if( NUMBER_TYPE.equals( generator.getType() ) )
		{
			long min = generator.getMinimum();
			long max = generator.getMaximum();
			if( max < min )
				throw new IllegalArgumentException( "Generator [" + generator.getName() + "]: maximum below minimum" );
			if( generator.getRandom() )
				return String.valueOf( ThreadLocalRandom.current().nextLong( min, max + 1 ) );
			long count = ( max - min ) / generator.getStep() + 1;
			return String.valueOf( min + positions[index]++ % count * generator.getStep() );
		}
		if( LIST_TYPE.equals( generator.getType() ) )
		{
			List<String> values = generator.getValueList();
			if( values.isEmpty() )
				throw new IllegalArgumentException( "Generator [" + generator.getName() + "] has no values" );
			if( generator.getRandom() )
				return values.get( ThreadLocalRandom.current().nextInt( values.size() ) );
			return values.get( ( int )( positions[index]++ % values.size() ) );
		}
		throw new IllegalArgumentException( "Unknown generator type [" + generator.getType() + "]" );
	}
}
