/*
 * Read view of what a virt returned for one request: the request itself, status, headers, body and
 * its length, time taken, and the assertion results HttpVirtRunner adds to its summary.
 */
package com.welvitro.servicev.model.http;

import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.servicev.core.model.VirtResponse;

import java.util.List;

public interface HttpVirtResponse extends VirtResponse {
	HttpVirtRequest getVirtRequest();

	int getStatusCode();

	StringToStringMap getResponseHeaders();

	long getContentLength();

	long getTimeTaken();

	byte[] getResponseBody();

	// //////////////////////////////// Assertions
	// //////////////////////////////////////////

	List<VirtAssertionResult> getAssertionResults();
}
