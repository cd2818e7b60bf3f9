/*
 * Holds a detached snapshot of a MessageExchange as plain fields so it can be serialized with
 * Jackson. The copying constructor reads each value-type getter of the source once, and later
 * reads return those stored values. Members tied to live model objects are not kept: operation and
 * model item return null, every attachment getter returns an empty array, and getResponse throws.
 * Each of these is marked JsonIgnore so Jackson skips it.
 */
package com.welvitro.servicev.model.http.impl;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Serializable implementation of MessageExchange.
 * 
 */
public class SerializableMessageExchange implements MessageExchange
{
	/**
	 * Leaves every field at its Java default, so both content strings and the property map are
	 * null until filled.
	 */
	protected SerializableMessageExchange()
	{
	}

	/**
	 * Fields receive exactly what the source's getters return; no copying of arrays or maps is
	 * done here, so they may be shared with the source.
	 */
	public SerializableMessageExchange( MessageExchange exchange )
	{
		this.timestamp = exchange.getTimestamp();
		this.timeTaken = exchange.getTimeTaken();
		this.endpoint = exchange.getEndpoint();
		this.properties = exchange.getProperties();
		this.requestContent = exchange.getRequestContent();
		this.responseContent = exchange.getResponseContent();
		this.requestContentAsXml = exchange.getRequestContentAsXml();
		this.responseContentAsXml = exchange.getResponseContentAsXml();
		this.requestHeaders = exchange.getRequestHeaders();
		this.responseHeaders = exchange.getResponseHeaders();
		this.messages = exchange.getMessages();
		this.discarded = exchange.isDiscarded();
		this.hasRawData = exchange.hasRawData();
		this.rawRequestData = exchange.getRawRequestData();
		this.rawResponseData = exchange.getRawResponseData();
	}

	@JsonIgnore
	@Override
	public Operation getOperation()
	{
		// No link to a live operation is kept in the snapshot.
		return null;
	}

	@JsonIgnore
	@Override
	public ModelItem getModelItem()
	{
		return null;
	}

	private long timestamp;

	@Override
	public long getTimestamp()
	{
		return timestamp;
	}

	private long timeTaken;

	@Override
	public long getTimeTaken()
	{
		return timeTaken;
	}

	private String endpoint;

	@Override
	public String getEndpoint()
	{
		return endpoint;
	}

	private StringToStringMap properties;

	@Override
	public StringToStringMap getProperties()
	{
		return properties;
	}

	private String requestContent;

	@Override
	public String getRequestContent()
	{
		return requestContent;
	}

	private String responseContent;

	@Override
	public String getResponseContent()
	{
		return responseContent;
	}

	private String requestContentAsXml;

	@Override
	public String getRequestContentAsXml()
	{
		return requestContentAsXml;
	}

	private String responseContentAsXml;

	@Override
	public String getResponseContentAsXml()
	{
		return responseContentAsXml;
	}

	private StringToStringsMap requestHeaders;

	@Override
	public StringToStringsMap getRequestHeaders()
	{
		return requestHeaders;
	}

	private StringToStringsMap responseHeaders;

	@Override
	public StringToStringsMap getResponseHeaders()
	{
		return responseHeaders;
	}

	@JsonIgnore
	@Override
	public Attachment[] getRequestAttachments()
	{
		// A new empty array on each call, never null, so callers can iterate without a null check.
		return new Attachment[0];
	}

	@JsonIgnore
	@Override
	public Attachment[] getResponseAttachments()
	{
		return new Attachment[0];
	}

	private String[] messages;

	@Override
	public String[] getMessages()
	{
		return messages;
	}

	private boolean discarded;

	@Override
	public boolean isDiscarded()
	{
		return discarded;
	}

	private boolean hasRawData;

	@Override
	public boolean hasRawData()
	{
		return hasRawData;
	}

	private byte[] rawRequestData;

	@Override
	public byte[] getRawRequestData()
	{
		return rawRequestData;
	}

	private byte[] rawResponseData;

	@Override
	public byte[] getRawResponseData()
	{
		return rawResponseData;
	}

	@JsonIgnore
	@Override
	public Attachment[] getRequestAttachmentsForPart( String partName )
	{
		return new Attachment[0];
	}

	@JsonIgnore
	@Override
	public Attachment[] getResponseAttachmentsForPart( String partName )
	{
		return new Attachment[0];
	}

	@Override
	public boolean hasRequest( boolean ignoreEmpty )
	{
		// With ignoreEmpty an empty request body counts as absent: for an empty string this
		// returns false, while without ignoreEmpty it returns true.
		if( ignoreEmpty )
		{
			return !StringUtils.isNullOrEmpty( requestContent );
		}
		else
		{
			return requestContent != null;
		}
	}

	@Override
	public boolean hasResponse()
	{
		// Only null counts as no response; an empty body still counts as one.
		return responseContent != null;
	}

	@Override
	@JsonIgnore
	public Response getResponse()
	{
		// Callers must use the stored content, header and raw-data getters instead of a Response
		// object.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getProperty( String name )
	{
		// Looks the name up in the property map taken from the source exchange.
		return properties.get( name );
	}
}
