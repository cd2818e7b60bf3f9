package com.eviware.soapui.model.iface;

import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;

/**
 * A request and its response as they went over the wire: contents, headers, attachments, raw
 * bytes, timing and the operation they belong to.
 */
public interface MessageExchange extends MessageContainer {
	Operation getOperation();

	long getTimeTaken();

	String getEndpoint();

	StringToStringMap getProperties();

	String getProperty( String name );

	String getRequestContent();

	String getResponseContent();

	String getRequestContentAsXml();

	String getResponseContentAsXml();

	StringToStringsMap getRequestHeaders();

	StringToStringsMap getResponseHeaders();

	Attachment[] getRequestAttachments();

	Attachment[] getResponseAttachments();

	Attachment[] getRequestAttachmentsForPart( String partName );

	Attachment[] getResponseAttachmentsForPart( String partName );

	String[] getMessages();

	boolean isDiscarded();

	boolean hasRawData();

	byte[] getRawRequestData();

	byte[] getRawResponseData();

	boolean hasRequest( boolean ignoreEmpty );

	boolean hasResponse();

	Response getResponse();
}
