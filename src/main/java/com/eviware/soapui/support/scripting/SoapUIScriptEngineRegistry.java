package com.eviware.soapui.support.scripting;

import com.eviware.soapui.model.ModelItem;

/**
 * Creates script engines for model items. Scripts are Groovy.
 */
public class SoapUIScriptEngineRegistry
{
	private SoapUIScriptEngineRegistry()
	{
	}

	public static SoapUIScriptEngine create( ModelItem modelItem )
	{
		return create( modelItem, false );
	}

	/**
	 * With keepCompiledScript the engine runs the same script object every time until another
	 * script is set, so state the script keeps in its own fields carries over between runs;
	 * otherwise each run starts with a fresh script object.
	 */
	public static SoapUIScriptEngine create( ModelItem modelItem, boolean keepCompiledScript )
	{
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if( classLoader == null )
			classLoader = SoapUIScriptEngineRegistry.class.getClassLoader();
		return new GroovyScriptEngine( classLoader, keepCompiledScript );
	}
}
