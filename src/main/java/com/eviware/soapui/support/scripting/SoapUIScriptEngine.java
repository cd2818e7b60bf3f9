package com.eviware.soapui.support.scripting;

/**
 * Runs a script with named variables (for example <code>log</code>, <code>context</code>,
 * <code>mockRequest</code>).
 */
public interface SoapUIScriptEngine
{
	void setScript( String script );

	void setVariable( String name, Object value );

	void clearVariables();

	/**
	 * Runs the script set last and returns what it returns.
	 */
	Object run() throws Exception;

	/**
	 * Stops a script that is running now.
	 */
	void kill();

	/**
	 * Frees the compiled script and the variables.
	 */
	void release();
}
