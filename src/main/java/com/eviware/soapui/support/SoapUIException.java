package com.eviware.soapui.support;

/**
 * A failure of the program's model or core (for example a project that cannot be created or
 * loaded) that the caller is expected to handle.
 */
public class SoapUIException extends Exception
{
	public SoapUIException( String message )
	{
		super( message );
	}

	public SoapUIException( String message, Throwable cause )
	{
		super( message, cause );
	}

	public SoapUIException( Throwable cause )
	{
		super( cause );
	}
}
