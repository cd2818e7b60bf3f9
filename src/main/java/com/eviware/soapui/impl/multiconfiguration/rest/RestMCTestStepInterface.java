package com.eviware.soapui.impl.multiconfiguration.rest;

import com.eviware.soapui.impl.support.AbstractHttpRequest;

/**
 * What an API Connection step sending a REST request offers: its request, and canceling a running
 * send.
 */
public interface RestMCTestStepInterface
{
	AbstractHttpRequest<?> getHttpRequest();

	/**
	 * Cancels the running send; false when there is none.
	 */
	boolean cancel();
}
