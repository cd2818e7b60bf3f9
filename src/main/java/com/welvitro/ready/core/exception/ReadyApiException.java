package com.welvitro.ready.core.exception;

/**
 * A failure of the program that its caller is expected to handle (for example no free port).
 */
public class ReadyApiException extends Exception
{
	public ReadyApiException( String message )
	{
		super( message );
	}
}
