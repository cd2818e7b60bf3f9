/*
 * Builds the test cases of a WsdlTestSuitePro and narrows getTestSuite to that suite type.
 */
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

/**
 * The test case of a {@link WsdlTestSuitePro}.
 */
public class WsdlTestCasePro extends WsdlTestCase
{
	public WsdlTestCasePro( WsdlTestSuitePro testSuite, TestCaseConfig config )
	{
		super( testSuite, config );
	}

	@Override
	public WsdlTestSuitePro getTestSuite()
	{
		// The constructor accepts only a WsdlTestSuitePro parent, and this cast relies on that.
		return ( WsdlTestSuitePro )super.getTestSuite();
	}
}
