package com.eviware.soapui.support.action.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * An action list that keeps its actions in the order they are added.
 */
public class DefaultActionList implements ActionList
{
	private final String label;
	private final List<Action> actions = new ArrayList<>();
	private int glueIndex = -1;
	private Action defaultAction;

	public DefaultActionList()
	{
		this( null );
	}

	public DefaultActionList( String label )
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	public void addAction( Action action )
	{
		actions.add( action );
	}

	public int getActionCount()
	{
		return actions.size();
	}

	public Action getActionAt( int index )
	{
		return actions.get( index );
	}

	public int getGlueIndex()
	{
		return glueIndex;
	}

	public void setGlueIndex( int glueIndex )
	{
		this.glueIndex = glueIndex;
	}

	/**
	 * The action run on ENTER or a double-click, or null.
	 */
	public Action getDefaultAction()
	{
		return defaultAction;
	}

	public void setDefaultAction( Action defaultAction )
	{
		this.defaultAction = defaultAction;
	}
}
