package com.eviware.soapui.support.scripting;

import org.codehaus.groovy.runtime.InvokerHelper;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

/**
 * Groovy engine. The script is compiled once, on the first run after it is set. With
 * keepCompiledScript every run uses the same script object (script-level state carries over);
 * otherwise each run gets a fresh script object of the compiled class.
 */
class GroovyScriptEngine implements SoapUIScriptEngine
{
	private final boolean keepCompiledScript;
	private final GroovyShell shell;
	private final Binding binding = new Binding();
	private String scriptText;
	private Class<? extends Script> scriptClass;
	private Script script;
	private volatile Thread runningThread;

	GroovyScriptEngine( ClassLoader classLoader, boolean keepCompiledScript )
	{
		this.keepCompiledScript = keepCompiledScript;
		this.shell = new GroovyShell( classLoader );
	}

	@Override
	public synchronized void setScript( String script )
	{
		if( script == null ? scriptText != null : !script.equals( scriptText ) )
		{
			scriptText = script;
			scriptClass = null;
			this.script = null;
		}
	}

	@Override
	public synchronized void setVariable( String name, Object value )
	{
		binding.setVariable( name, value );
	}

	@Override
	public synchronized void clearVariables()
	{
		binding.getVariables().clear();
	}

	@Override
	public synchronized Object run() throws Exception
	{
		if( scriptText == null )
			return null;
		if( scriptClass == null )
			scriptClass = shell.parse( scriptText ).getClass();
		Script toRun = script;
		if( toRun == null )
		{
			toRun = InvokerHelper.createScript( scriptClass, binding );
			if( keepCompiledScript )
				script = toRun;
		}
		toRun.setBinding( binding );
		runningThread = Thread.currentThread();
		try
		{
			return toRun.run();
		}
		finally
		{
			runningThread = null;
		}
	}

	@Override
	public void kill()
	{
		Thread thread = runningThread;
		if( thread != null )
			thread.interrupt();
	}

	@Override
	public synchronized void release()
	{
		scriptClass = null;
		script = null;
		binding.getVariables().clear();
	}
}
