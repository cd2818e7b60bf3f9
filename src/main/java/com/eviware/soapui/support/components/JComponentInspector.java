package com.eviware.soapui.support.components;

import javax.swing.JComponent;

/**
 * An inspector tab under an editor showing one component, with its title and description.
 */
public class JComponentInspector<T extends JComponent>
{
	private final T component;
	private final String title;
	private final String description;
	private final boolean contentVisible;

	public JComponentInspector( T component, String title, String description, boolean contentVisible )
	{
		this.component = component;
		this.title = title;
		this.description = description;
		this.contentVisible = contentVisible;
	}

	public T getComponent()
	{
		return component;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Whether the inspector may open on the first show.
	 */
	public boolean isContentVisible()
	{
		return contentVisible;
	}

	public String getHelpLink()
	{
		return null;
	}

	/**
	 * A first-use hint shown next to the inspector's button when shouldShowInspectorCallOut says so.
	 */
	public void showInspectorCallOut( JComponent component )
	{
	}

	public boolean shouldShowInspectorCallOut()
	{
		return false;
	}
}
