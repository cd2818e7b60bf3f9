package com.eviware.soapui.model.mock;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;

/**
 * A configured response of a SOAP or REST mock operation: content, headers, HTTP status,
 * attachments and an optional script run before it is sent.
 */
public interface MockResponse extends GenericMockResponse, TestPropertyHolder, Releasable {
	String getContentType();

	String getEncoding();

	boolean isMtomEnabled();

	Attachment[] getAttachments();

	int getAttachmentCount();

	MockOperation getMockOperation();

	MockResult getMockResult();

	String getScript();

	void setScript( String script );

	String getScriptHelpUrl();

	void evaluateScript( MockRequest request ) throws Exception;

	StringToStringMap getAdditionalContextProperties( MockRunContext context );

	MockResult execute( MockRequest request, MockResult result ) throws DispatchException;

	StringToStringsMap getResponseHeaders();

	void setResponseHeaders( StringToStringsMap headers );

	void setResponseHttpStatus( int httpStatus );
}
