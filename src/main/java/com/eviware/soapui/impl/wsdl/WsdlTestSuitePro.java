package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.config.TestSuiteConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

/**
 * The test suite of a {@link WsdlProjectPro}: its test cases are {@link WsdlTestCasePro}.
 */
public class WsdlTestSuitePro extends WsdlTestSuite
{
	public WsdlTestSuitePro( WsdlProjectPro project, TestSuiteConfig config )
	{
		super( project, config );
	}

	@Override
	protected WsdlTestCase createTestCase( TestCaseConfig config )
	{
		return new WsdlTestCasePro( this, config );
	}
}
