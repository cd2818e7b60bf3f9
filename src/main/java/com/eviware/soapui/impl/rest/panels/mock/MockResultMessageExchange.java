package com.eviware.soapui.impl.rest.panels.mock;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.MockResult;

/**
 * A message exchange that comes from a mock result: the request a mock service received and the
 * response it sent.
 */
public interface MockResultMessageExchange extends MessageExchange {
	MockResult getMockResult();

	String getRequestMetadata();

	String getResponseMetadata();
}
