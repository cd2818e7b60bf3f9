package com.eviware.soapui.impl.multiconfiguration.rest;

import com.eviware.soapui.config.MultiConfigurationStepConfig;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStepAssertableConfigImpl;

/**
 * The assertions of a REST API Connection step, run on each response.
 */
public class RestMCStepAssertableConfigImpl extends MultiConfigurationTestStepAssertableConfigImpl
{
	public RestMCStepAssertableConfigImpl( MultiConfigurationStepConfig config )
	{
		super( config );
	}
}
