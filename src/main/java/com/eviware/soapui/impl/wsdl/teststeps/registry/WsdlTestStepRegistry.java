/*
 * Keeps one shared map from step type to factory, filled at construction with built-in factories.
 * addFactory keys each factory by getType, so a second factory of the same type replaces the
 * first. getFactory returns null for a null or unknown type.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The step factories by step type; a test case builds each stored step through the factory of its
 * type.
 */
public class WsdlTestStepRegistry
{
	private static final WsdlTestStepRegistry instance = new WsdlTestStepRegistry();

	/**
	 * ConcurrentHashMap rejects null keys, hence the null check in getFactory; a factory with a
	 * null type would fail in addFactory.
	 */
	private final Map<String, WsdlTestStepFactory> factories = new ConcurrentHashMap<>();

	private WsdlTestStepRegistry()
	{
		addFactory( new DataSourceStepFactory() );
		addFactory( new DataSourceLoopStepFactory() );
		addFactory( new DataSinkStepFactory() );
		addFactory( new DataGeneratorStepFactory() );
		addFactory( new AssertionTestStepFactory() );
		addFactory( new CreateAndWaitForRemoveFileTestStepFactory() );
		addFactory( new SendMailTestStepFactory() );
		addFactory( new MultiConfigurationTestStepFactory() );
	}

	public static WsdlTestStepRegistry getInstance()
	{
		return instance;
	}

	public void addFactory( WsdlTestStepFactory factory )
	{
		factories.put( factory.getType(), factory );
	}

	public WsdlTestStepFactory getFactory( String type )
	{
		return type == null ? null : factories.get( type );
	}
}
