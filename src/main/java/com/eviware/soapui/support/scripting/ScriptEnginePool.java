package com.eviware.soapui.support.scripting;

import java.util.ArrayDeque;
import java.util.Deque;

import com.eviware.soapui.model.ModelItem;

/**
 * Script engines of one model item, so that scripts of several threads can run at once. An engine
 * handed out is not shared until it is given back.
 */
public class ScriptEnginePool
{
	private final ModelItem modelItem;
	private final Deque<SoapUIScriptEngine> idleEngines = new ArrayDeque<>();

	public ScriptEnginePool( ModelItem modelItem )
	{
		this.modelItem = modelItem;
	}

	public synchronized SoapUIScriptEngine getScriptEngine()
	{
		SoapUIScriptEngine engine = idleEngines.poll();
		return engine != null ? engine : SoapUIScriptEngineRegistry.create( modelItem );
	}

	public synchronized void returnScriptEngine( SoapUIScriptEngine engine )
	{
		engine.clearVariables();
		idleEngines.push( engine );
	}
}
