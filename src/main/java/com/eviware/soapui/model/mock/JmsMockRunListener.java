package com.eviware.soapui.model.mock;

/**
 * Told when a JMS virtual service starts and stops, and about each message it receives and each
 * result. A listener may answer a message itself by returning a result from onMockRequest.
 */
public interface JmsMockRunListener {
	void onMockRunnerStart( MockRunner mockRunner );

	void onMockRunnerStop( MockRunner mockRunner );

	MockResult onMockRequest( MockRunner runner, GenericMockRequest request );

	void onMockResult( MockResult result );
}
