package com.eviware.soapui.model.mock;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.io.IOException;
import java.util.List;

/**
 * The outcome of one request to a mock service: the request, the response chosen for it, what was
 * written back, timing and the results of the virt's assertions.
 */
public interface MockResult<Req extends GenericMockRequest, Resp extends GenericMockResponse> {
	Req getMockRequest();

	Resp getMockResponse();

	MockOperation<Req, Resp> getMockOperation();

	StringToStringsMap getResponseHeaders();

	void addHeader( String headerName, String headerValue );

	String getResponseContent();

	void setResponseContent( String responseContent );

	String getRoutedResponseContent();

	void setRoutedResponseContent( String routedResponseContent );

	void setContentType( String contentType );

	ActionList getActions();

	long getTimeTaken();

	void setTimeTaken( long timeTaken );

	long getTimestamp();

	int getStatusCode();

	void finish( boolean buildFullRawResponse );

	boolean isCommitted();

	byte[] getRawResponseData();

	void writeRawResponseData( byte[] data ) throws IOException;

	MessageExchange getMessageExchange();

	void setMessageExchange( MessageExchange messageExchange );

	List<VirtAssertionResult> getAssertionResults();

	void addAssertionResult( VirtAssertionResult result );
}
