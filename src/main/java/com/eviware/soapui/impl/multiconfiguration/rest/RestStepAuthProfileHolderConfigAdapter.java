/*
 * Reads and writes a REST step's auth profile per environment in the step's REST request config. A
 * null or default environment id maps to the request's own authProfile. Any other id maps to the
 * matching entry of the request's environment spec, found by a linear search. Reads never create
 * anything and give null when the spec or the entry is missing, while writes create both as
 * needed.
 */
package com.eviware.soapui.impl.multiconfiguration.rest;

import com.eviware.soapui.config.MultiConfigurationStepConfig;
import com.eviware.soapui.config.RequestEnvironmentSpecConfig;
import com.eviware.soapui.config.RequestEnvironmentSpecEntryConfig;
import com.eviware.soapui.config.RestRequestConfig;
import com.eviware.soapui.environmentspec.BaseEnvironmentSpecConfigAdapter;
import com.eviware.soapui.model.environment.EnvironmentUtils;

/**
 * The auth profile of a REST API Connection step, kept on its REST request: the request's own for
 * the default environment, its environment-spec entry's for the others.
 */
public class RestStepAuthProfileHolderConfigAdapter implements BaseEnvironmentSpecConfigAdapter
{
	private final MultiConfigurationStepConfig config;

	public RestStepAuthProfileHolderConfigAdapter( MultiConfigurationStepConfig config )
	{
		this.config = config;
	}

	private RestRequestConfig getRequestConfig()
	{
		return config.getRestRequestStep().getRestRequest();
	}

	@Override
	public String getAuthProfile( String environmentId )
	{
		if( isDefault( environmentId ) )
			return getRequestConfig().getAuthProfile();
		RequestEnvironmentSpecEntryConfig entry = findEntry( environmentId, false );
		return entry == null ? null : entry.getAuthProfile();
	}

	@Override
	public void setAuthProfile( String environmentId, String authProfile )
	{
		// With a non-default id the entry is created when missing, so findEntry does not return
		// null here.
		if( isDefault( environmentId ) )
			getRequestConfig().setAuthProfile( authProfile );
		else
			findEntry( environmentId, true ).setAuthProfile( authProfile );
	}

	private static boolean isDefault( String environmentId )
	{
		// A null id counts as default, which also keeps findEntry from calling equals on null.
		return environmentId == null || EnvironmentUtils.isDefaultEnvironment( environmentId );
	}

	private RequestEnvironmentSpecEntryConfig findEntry( String environmentId, boolean create )
	{
		RequestEnvironmentSpecConfig spec = getRequestConfig().getEnvironmentSpec();
		if( spec == null )
		{
			if( !create )
				return null;
			spec = getRequestConfig().addNewEnvironmentSpec();
		}
		// The first entry with an equal environment id wins, so a later duplicate is never read or
		// written.
		for( RequestEnvironmentSpecEntryConfig entry : spec.getEntryList() )
			if( environmentId.equals( entry.getEnvironmentId() ) )
				return entry;
		if( !create )
			return null;
		// A new entry goes at the end of the spec with only its environment id set.
		RequestEnvironmentSpecEntryConfig entry = spec.addNewEntry();
		entry.setEnvironmentId( environmentId );
		return entry;
	}
}
