package com.welvitro.ready.core.module;

/**
 * The three licensed desktop modules. The id is the id of the module, as the display dispatcher
 * activates it.
 */
public enum ModuleType
{
	SOAPUI_NG( "functional", "SoapUI NG" ),
	LOADUI_NG( "loadui", "LoadUI NG" ),
	SERVICE_V( "servicev", "ServiceV" ),
	SECURE( "secure", "Secure" );

	private final String id;
	private final String name;

	ModuleType( String id, String name )
	{
		this.id = id;
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
