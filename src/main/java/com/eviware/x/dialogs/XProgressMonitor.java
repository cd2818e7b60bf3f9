package com.eviware.x.dialogs;

/**
 * What a worker reports while it runs: how far it is and what it is doing.
 */
public interface XProgressMonitor
{
	void setProgress( int value, String message );
}
