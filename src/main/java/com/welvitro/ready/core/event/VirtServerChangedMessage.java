package com.welvitro.ready.core.event;

/**
 * Another virt server was chosen; says whether the desktop talks to it with automatic requests
 * (saved credentials) or after a manual login.
 */
public class VirtServerChangedMessage implements ReadyApiMessage
{
	private final boolean autoRequest;

	public VirtServerChangedMessage( boolean autoRequest )
	{
		this.autoRequest = autoRequest;
	}

	public boolean isAutoRequest()
	{
		return autoRequest;
	}
}
