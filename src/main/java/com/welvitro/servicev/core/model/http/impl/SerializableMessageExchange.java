/*
 * Snapshot of a MessageExchange, built by reading each of the source's plain getters once in the
 * constructor so that the values outlive the source and can be written as JSON. Members tied to
 * live model objects (operation, model item, attachments, response) are excluded with @JsonIgnore.
 * They return null or empty arrays, or throw.
 */
package com.welvitro.servicev.core.model.http.impl;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class SerializableMessageExchange implements MessageExchange
{

	private long timestamp;
	private long timeTaken;
	private String endpoint;
	private StringToStringMap properties;
	private String requestContent;
	private String responseContent;
	private String requestContentAsXml;
	private String responseContentAsXml;
	private StringToStringsMap requestHeaders;
	private StringToStringsMap responseHeaders;
	private String[] messages;
	private boolean discarded;
	private boolean hasRawData;
	private byte[] rawRequestData;
	private byte[] rawResponseData;

	/**
	 * Leaves every field at its default, so object getters return null and flags return false
	 * until fields are set.
	 */
	protected SerializableMessageExchange()
	{
	}

	/**
	 * Scalars are fixed at this moment. Maps and arrays are stored as the references the source
	 * returned.
	 */
	public SerializableMessageExchange( MessageExchange messageExchange )
	{
		this.timestamp = messageExchange.getTimestamp();
		this.timeTaken = messageExchange.getTimeTaken();
		this.endpoint = messageExchange.getEndpoint();
		this.properties = messageExchange.getProperties();
		this.requestContent = messageExchange.getRequestContent();
		this.responseContent = messageExchange.getResponseContent();
		this.requestContentAsXml = messageExchange.getRequestContentAsXml();
		this.responseContentAsXml = messageExchange.getResponseContentAsXml();
		this.requestHeaders = messageExchange.getRequestHeaders();
		this.responseHeaders = messageExchange.getResponseHeaders();
		this.messages = messageExchange.getMessages();
		this.discarded = messageExchange.isDiscarded();
		this.hasRawData = messageExchange.hasRawData();
		this.rawRequestData = messageExchange.getRawRequestData();
		this.rawResponseData = messageExchange.getRawResponseData();
	}

	/**
	 * Always null and excluded from JSON, since no live model object is kept.
	 */
	@JsonIgnore
	@Override
	public Operation getOperation()
	{
		return null;
	}

	@JsonIgnore
	@Override
	public ModelItem getModelItem()
	{
		return null;
	}

	@Override
	public long getTimestamp()
	{
		return timestamp;
	}

	@Override
	public long getTimeTaken()
	{
		return timeTaken;
	}

	@Override
	public String getEndpoint()
	{
		return endpoint;
	}

	@Override
	public StringToStringMap getProperties()
	{
		return properties;
	}

	@Override
	public String getRequestContent()
	{
		return requestContent;
	}

	@Override
	public String getResponseContent()
	{
		return responseContent;
	}

	@Override
	public String getRequestContentAsXml()
	{
		return requestContentAsXml;
	}

	@Override
	public String getResponseContentAsXml()
	{
		return responseContentAsXml;
	}

	@Override
	public StringToStringsMap getRequestHeaders()
	{
		return requestHeaders;
	}

	@Override
	public StringToStringsMap getResponseHeaders()
	{
		return responseHeaders;
	}

	/**
	 * Attachments are not captured. A new empty array is returned on each call, never null.
	 */
	@JsonIgnore
	@Override
	public Attachment[] getRequestAttachments()
	{
		return new Attachment[ 0 ];
	}

	@JsonIgnore
	@Override
	public Attachment[] getResponseAttachments()
	{
		return new Attachment[ 0 ];
	}

	@Override
	public String[] getMessages()
	{
		return messages;
	}

	@Override
	public boolean isDiscarded()
	{
		return discarded;
	}

	@Override
	public boolean hasRawData()
	{
		return hasRawData;
	}

	@Override
	public byte[] getRawRequestData()
	{
		return rawRequestData;
	}

	@Override
	public byte[] getRawResponseData()
	{
		return rawResponseData;
	}

	/**
	 * Ignores partName and, like the other attachment getters, returns an empty array.
	 */
	@JsonIgnore
	@Override
	public Attachment[] getRequestAttachmentsForPart( String partName )
	{
		return new Attachment[ 0 ];
	}

	@JsonIgnore
	@Override
	public Attachment[] getResponseAttachmentsForPart( String partName )
	{
		return new Attachment[ 0 ];
	}

	/**
	 * With ignoreEmpty true, null and zero-length content both count as no request. With false,
	 * only null does, so zero-length content still yields true.
	 */
	@Override
	public boolean hasRequest( boolean ignoreEmpty )
	{
		if( ignoreEmpty )
		{
			return !StringUtils.isNullOrEmpty( this.requestContent );
		}
		else
		{
			if( this.requestContent != null )
				return true;
		}

		return false;
	}

	/**
	 * Only null content counts as no response. There is no option here to treat zero-length
	 * content as absent.
	 */
	@Override
	public boolean hasResponse()
	{
		if( this.responseContent != null )
			return true;

		return false;
	}

	/**
	 * Excluded from JSON and unsupported, because no live Response object is kept, so every call
	 * throws.
	 */
	@JsonIgnore
	@Override
	public Response getResponse()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Looks the name up in the captured property map. It throws NullPointerException when that map
	 * is null, as after the protected constructor or when the source returned null.
	 */
	@Override
	public String getProperty( String name )
	{
		return properties.get( name );
	}
}
