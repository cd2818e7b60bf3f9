package com.eviware.soapui.model.mock;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Told when an HTTP mock service starts and stops, and about each request and its result. A
 * listener may answer a request itself by returning a result from onMockRequest.
 */
public interface MockRunListener {
	void onMockRunnerStart( MockRunner mockRunner );

	void onMockRunnerStop( MockRunner mockRunner );

	MockResult onMockRequest( MockRunner runner, HttpServletRequest request, HttpServletResponse response );

	void onMockResult( MockResult result );
}
