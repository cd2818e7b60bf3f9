package com.eviware.soapui.model.mock;

import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;

/**
 * The context a mock service runs in: the service and the values that scripts and property
 * expansions of the service, its operations and responses share.
 */
public interface MockRunContext extends PropertyExpansionContext {
	MockService getMockService();
}
