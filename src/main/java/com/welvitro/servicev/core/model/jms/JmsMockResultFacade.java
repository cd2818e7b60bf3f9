/*
 * Wraps a JMS mock result as a serializable facade that holds separate request and response
 * facades. The copying constructor builds the request facade from the mock request's message
 * wrapper. It builds the response facade from three inputs: a wrapper for the outgoing message,
 * the chosen mock response's name and the outgoing message's destination as text. The JSON creator
 * always passes the JMS facade type to the superclass, ignores the type argument it receives, and
 * sets neither facade.
 */
package com.welvitro.servicev.core.model.jms;

import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.servicev.core.model.impl.SerializableMockResultFacade;
import com.welvitro.servicev.core.model.impl.jms.JmsMockResult;

import jakarta.jms.JMSException;
import jakarta.jms.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmsMockResultFacade extends SerializableMockResultFacade implements MockResult<GenericMockRequest, GenericMockResponse>
{
	public static final String FACADE_TYPE_JMS = "JMS";
	private static Logger logger = LoggerFactory.getLogger( JmsMockResultFacade.class );

	private JmsMockResponseFacade mockResponseFacade;
	private JmsMockRequestFacade mockRequestFacade;

	@JsonCreator
	public JmsMockResultFacade( @JsonProperty( "type" )String type )
	{
		super( FACADE_TYPE_JMS );
	}

	public JmsMockResultFacade( JmsMockResult actualMockResult )
	{
		super( actualMockResult );
		mockRequestFacade = new JmsMockRequestFacade( actualMockResult.getMockRequest().getMessageWrapper() );
		
		mockResponseFacade = new JmsMockResponseFacade( JmsMessageWrapperFactory.createWrapperFor( actualMockResult.getOutgoingMessage() ),
				getResponseName( actualMockResult ), getJmsDestination( actualMockResult.getOutgoingMessage() ) );
	}
	
	/**
	 * Yields null when no mock response was chosen, so the response facade is still built, just
	 * without a name.
	 */
	private String getResponseName( JmsMockResult actualMockResult )
	{
		return actualMockResult.getMockResponse() != null ? actualMockResult.getMockResponse().getName() : null;
	}
	
	/**
	 * Returns null both when there is no outgoing message and when reading its destination throws
	 * a JMSException. The exception is logged rather than rethrown, so a failed read does not stop
	 * the constructor from building the facade.
	 */
	private String getJmsDestination( Message message )
	{
		try
		{
			if( message == null )
				return null;
			return message.getJMSDestination().toString();
		}
		catch( JMSException e )
		{
			logger.error( "Failed to read JMS destination for JMS message.", e);
			return null;
		}
	}
	
	public JmsMockRequestFacade getMockRequestFacade()
	{
		return this.mockRequestFacade;
	}

	public JmsMockResponseFacade getMockResponseFacade()
	{
		return mockResponseFacade;
	}
}
