package com.eviware.soapui.model.mock;

/**
 * The dispatcher a mock service of any protocol creates for a run; it keeps the results of the
 * requests it answered.
 */
public interface GenericMockDispatcher {
	void clearResults();
}
