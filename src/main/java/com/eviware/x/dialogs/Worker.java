package com.eviware.x.dialogs;

/**
 * Work run behind a progress dialog: construct does the work (off the event thread) and returns
 * its result, finished follows it, and onCancel is called when the user cancels.
 */
public interface Worker
{
	Object construct( XProgressMonitor monitor );

	void finished();

	/**
	 * @return true when the dialog may close at once; false to wait for construct to return
	 */
	boolean onCancel();

	abstract class WorkerAdapter implements Worker
	{
		@Override
		public void finished()
		{
		}

		@Override
		public boolean onCancel()
		{
			return false;
		}
	}
}
