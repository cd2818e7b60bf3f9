package com.welvitro.servicev.action.jms;

import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.eviware.soapui.ready.jms.JmsConnectionConfiguration;
import com.eviware.soapui.ready.jms.ManualJmsConfiguration;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.servicev.core.model.impl.JmsMockService;
import com.welvitro.servicev.core.model.impl.jms.JmsMockOperation;
import com.welvitro.servicev.core.model.impl.jms.JmsServerBackedJmsConfiguration;

/**
 * Adds a route to a JMS virt: an operation receiving from the destination the user gives
 * ("queue_name" or "topic_name"; a plain name is a queue) over the JMS session of its other
 * routes, or over their manual connection configuration, with no reply destination until the
 * route is edited.
 */
public class AddNewJmsRoute extends AbstractSoapUIAction<JmsMockService>
{
	public AddNewJmsRoute()
	{
		super( "Add JMS Route", "Adds a new route to this JMS virtual service" );
	}

	@Override
	public void perform( JmsMockService mockService, Object param )
	{
		String destination = param instanceof String ? ( String )param
				: UISupport.prompt( "Destination to receive from (queue_name or topic_name)", "Add JMS Route", JMSEndpoint.QUEUE_PREFIX );
		if( destination == null || destination.trim().isEmpty() || destination.equals( JMSEndpoint.QUEUE_PREFIX )
				|| destination.equals( JMSEndpoint.TOPIC_PREFIX ) )
			return;
		// the new route uses the connection of the virt's first route: its manual configuration
		// (the destination is then a JNDI name) or its JMS session
		JmsMockOperation first = mockService.getMockOperationList().isEmpty() ? null : mockService.getMockOperationList().get( 0 );
		JmsConnectionConfiguration manual = first == null ? null : first.getManualJmsConfiguration();
		if( manual != null )
		{
			JmsConnectionConfiguration route = new JmsServerBackedJmsConfiguration( first.getJmsServer(), new ManualJmsConfiguration( manual ) );
			route.setReceiveDestinationJndiName( destination.trim() );
			route.setSendDestinationJndiName( null );
			mockService.createNewMockOperation( route );
			return;
		}
		String session = first == null ? "" : first.getEndpoint().getSessionName();
		mockService.createNewMockOperation( JMSEndpoint.JMS_ENDPOINT_PREFIX + session + JMSEndpoint.SEPARATOR + destination.trim()
				+ JMSEndpoint.SEPARATOR + "-" );
	}
}
