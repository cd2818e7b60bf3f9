package com.eviware.soapui.support.scripting;

/**
 * A script failed; names the script and the model item it belongs to.
 */
public class ScriptException extends Exception
{
	public ScriptException( String modelItemName, String scriptName, Throwable cause )
	{
		super( "Error in " + scriptName + " of [" + modelItemName + "]: " + ( cause == null ? null : cause.getMessage() ), cause );
	}
}
