/*
 * Gives a test step property-holder behaviour by passing every property call to an
 * XmlBeansPropertiesTestPropertyHolder. The subclass installs that holder through
 * setPropertyHolder. Steps of this kind always report having an editor. The holder must be set
 * before any property method is called, because each method dereferences it directly and throws
 * NullPointerException while it is null.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import java.util.List;
import java.util.Map;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyListener;

/**
 * A step whose properties other steps read as <code>${StepName#property}</code>; they are kept in
 * a properties element the subclass gives.
 */
public abstract class WsdlTestStepWithPropertyHolder extends WsdlTestStepWithProperties implements TestPropertyHolder
{
	/**
	 * This is null from construction until the subclass calls setPropertyHolder. If it is replaced
	 * later, all further calls, including listener registration, go to the new holder, and
	 * listeners added earlier stay on the old one.
	 */
	private XmlBeansPropertiesTestPropertyHolder propertyHolder;

	protected WsdlTestStepWithPropertyHolder( WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest, String iconPath )
	{
		// Passes true for hasEditor, so every step of this kind reports having an editor.
		super( testCase, config, true, forLoadTest, iconPath );
	}

	protected void setPropertyHolder( XmlBeansPropertiesTestPropertyHolder propertyHolder )
	{
		this.propertyHolder = propertyHolder;
	}

	protected XmlBeansPropertiesTestPropertyHolder getPropertyHolder()
	{
		return propertyHolder;
	}

	/**
	 * Names, values, listeners and positions all come from the holder, so the order and contents
	 * are whatever the holder keeps.
	 */
	public String[] getPropertyNames()
	{
		return propertyHolder.getPropertyNames();
	}

	public void setPropertyValue( String name, String value )
	{
		propertyHolder.setPropertyValue( name, value );
	}

	public String getPropertyValue( String name )
	{
		return propertyHolder.getPropertyValue( name );
	}

	public TestProperty getProperty( String name )
	{
		return propertyHolder.getProperty( name );
	}

	public Map<String, TestProperty> getProperties()
	{
		return propertyHolder.getProperties();
	}

	public void addTestPropertyListener( TestPropertyListener listener )
	{
		propertyHolder.addTestPropertyListener( listener );
	}

	public void removeTestPropertyListener( TestPropertyListener listener )
	{
		propertyHolder.removeTestPropertyListener( listener );
	}

	public boolean hasProperty( String name )
	{
		return propertyHolder.hasProperty( name );
	}

	public int getPropertyCount()
	{
		return propertyHolder.getPropertyCount();
	}

	public List<TestProperty> getPropertyList()
	{
		return propertyHolder.getPropertyList();
	}

	public TestProperty getPropertyAt( int index )
	{
		return propertyHolder.getPropertyAt( index );
	}

	public String getPropertiesLabel()
	{
		return propertyHolder.getPropertiesLabel();
	}
}
