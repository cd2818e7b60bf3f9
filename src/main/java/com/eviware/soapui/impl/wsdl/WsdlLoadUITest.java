package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.LoadTestConfig;
import com.eviware.soapui.model.load.LoadTestModelItem;

/**
 * A load test of a project, kept as a <code>loadTest</code> element (the test case it runs and its
 * load settings).
 */
public class WsdlLoadUITest extends AbstractWsdlModelItem<LoadTestConfig> implements LoadTestModelItem {

	public WsdlLoadUITest(WsdlProject project, LoadTestConfig config) {
		super(config, project, null);
	}
}
