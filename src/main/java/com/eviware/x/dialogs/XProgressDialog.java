package com.eviware.x.dialogs;

/**
 * A dialog shown while a worker runs.
 */
public interface XProgressDialog
{
	/**
	 * Runs the worker and returns when it has finished (or, when it allows it, was cancelled).
	 */
	void run( Worker worker ) throws Exception;
}
