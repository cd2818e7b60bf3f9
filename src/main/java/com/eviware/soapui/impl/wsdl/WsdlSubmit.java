package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.Submit;

/**
 * One submit of a request: RUNNING until it finishes, fails or is canceled. The thread that sends
 * it calls finish; others may wait for that with waitUntilFinished.
 */
public class WsdlSubmit implements Submit
{
	private final Request request;
	private volatile Status status = Status.RUNNING;
	private volatile Response response;
	private volatile Exception error;
	private volatile Thread thread;

	public WsdlSubmit( Request request )
	{
		this.request = request;
	}

	public void setThread( Thread thread )
	{
		this.thread = thread;
	}

	/**
	 * Cancels a running submit; one that has ended keeps its status.
	 */
	public synchronized void cancel()
	{
		if( status != Status.RUNNING )
			return;
		status = Status.CANCELED;
		notifyAll();
		if( thread != null && thread != Thread.currentThread() )
			thread.interrupt();
	}

	/**
	 * Ends a running submit with its response, or with the error that stopped it.
	 */
	public synchronized void finish( Response result, Exception e )
	{
		if( status != Status.RUNNING )
			return;
		response = result;
		error = e;
		status = e == null ? Status.FINISHED : Status.ERROR;
		notifyAll();
	}

	/**
	 * Waits until the submit has ended and returns how it ended.
	 */
	public synchronized Status waitUntilFinished()
	{
		while( status == Status.RUNNING )
		{
			try
			{
				wait();
			}
			catch( InterruptedException e )
			{
				Thread.currentThread().interrupt();
				cancel();
			}
		}
		return status;
	}

	@Override
	public Request getRequest()
	{
		return request;
	}

	@Override
	public Status getStatus()
	{
		return status;
	}

	@Override
	public Response getResponse()
	{
		return response;
	}

	@Override
	public Exception getError()
	{
		return error;
	}
}
