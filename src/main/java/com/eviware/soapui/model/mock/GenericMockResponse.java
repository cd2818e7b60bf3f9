package com.eviware.soapui.model.mock;

import com.eviware.soapui.model.ModelItem;

/**
 * A configured response of a mock operation, of any protocol.
 */
public interface GenericMockResponse extends ModelItem {
	String getResponseContent();

	void setResponseContent( String responseContent );

	int getResponseHttpStatus();

	String getDataSourceName();

	void setDataSourceName( String name );
}
