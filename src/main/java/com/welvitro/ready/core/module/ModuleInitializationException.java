package com.welvitro.ready.core.module;

import com.welvitro.ready.core.exception.ReadyApiException;

/**
 * A module could not be set up when the desktop started.
 */
public class ModuleInitializationException extends ReadyApiException
{
	public ModuleInitializationException( String message )
	{
		super( message );
	}
}
