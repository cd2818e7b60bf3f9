package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.model.iface.MessageExchange;

/**
 * The request of a message exchange (none shown for a null exchange).
 */
public class MessageExchangeRequestMessageEditor extends MessageExchangeMessageEditor
{
	public MessageExchangeRequestMessageEditor( MessageExchange messageExchange )
	{
		super( messageExchange, "Request", messageExchange == null ? null : messageExchange.getRequestHeaders(),
				messageExchange == null ? null : messageExchange.getRequestContent() );
	}
}
