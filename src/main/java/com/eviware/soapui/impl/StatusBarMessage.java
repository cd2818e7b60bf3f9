package com.eviware.soapui.impl;

import javax.swing.Icon;

/**
 * Event-bus message asking the desktop's status bar to show a text, with an optional icon.
 */
public class StatusBarMessage
{
	private final Icon icon;
	private final String message;

	public StatusBarMessage( Icon icon, String message )
	{
		this.icon = icon;
		this.message = message;
	}

	public Icon getIcon()
	{
		return icon;
	}

	public String getMessage()
	{
		return message;
	}
}
