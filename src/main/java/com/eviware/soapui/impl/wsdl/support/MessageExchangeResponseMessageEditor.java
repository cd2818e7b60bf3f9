package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.model.iface.MessageExchange;

/**
 * The response of a message exchange (none shown for a null exchange).
 */
public class MessageExchangeResponseMessageEditor extends MessageExchangeMessageEditor
{
	public MessageExchangeResponseMessageEditor( MessageExchange messageExchange )
	{
		super( messageExchange, "Response", messageExchange == null ? null : messageExchange.getResponseHeaders(),
				messageExchange == null ? null : messageExchange.getResponseContent() );
	}
}
