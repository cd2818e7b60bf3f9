package com.eviware.soapui.model.environment;

public interface Service
{
	String getName();

	Endpoint getEndpoint();
}
