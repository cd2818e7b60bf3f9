/*
 * Presents a JMS message route as a message exchange through AbstractMessageExchange. Content,
 * properties, messages and flags are delegated to the route. Headers come from the route's mock
 * result, and the endpoint is whatever the caller passed in. Raw request and response data are not
 * kept separately. They are derived by encoding the text content as UTF-8, which also yields the
 * response length.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.impl.wsdl.submit.AbstractMessageExchange;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.welvitro.servicev.core.model.impl.jms.MessageRoute;

import java.nio.charset.StandardCharsets;

/**
 * A JMS message route (an incoming message and the message sent for it) seen as a message
 * exchange of the endpoint the route listened on.
 */
public class MessageExchangeContainerWrapper extends AbstractMessageExchange {
	private final MessageRoute messageRoute;
	/**
	 * Returned as given. Nothing here checks or builds it.
	 */
	private final String endpoint;

	public MessageExchangeContainerWrapper(MessageRoute messageRoute, String endpoint) {
		// The route's model item goes to the superclass, so the route must not be null.
		super(messageRoute.getModelItem());
		this.messageRoute = messageRoute;
		this.endpoint = endpoint;
	}

	public MessageRoute getMessageRoute() {
		return messageRoute;
	}

	public long getTimestamp() {
		return messageRoute.getTimestamp();
	}

	public long getTimeTaken() {
		return messageRoute.getTimeTaken();
	}

	public String getEndpoint() {
		return endpoint;
	}

	@Override
	public StringToStringMap getProperties() {
		return messageRoute.getProperties();
	}

	@Override
	public String getProperty(String name) {
		return messageRoute.getProperty(name);
	}

	public String getRequestContent() {
		return messageRoute.getRequestContent();
	}

	public String getResponseContent() {
		return messageRoute.getResponseContent();
	}

	public StringToStringsMap getRequestHeaders() {
		StringToStringMap headers = messageRoute.getMockResult().getRequestHeaders();
		// The single-valued request headers are turned into a multi-valued map by
		// StringToStringsMap's constructor. Null headers give an empty map.
		return headers == null ? new StringToStringsMap() : new StringToStringsMap(headers);
	}

	public StringToStringsMap getResponseHeaders() {
		return messageRoute.getMockResult().getResponseHeaders();
	}

	public Attachment[] getRequestAttachments() {
		// Requests routed this way never report attachments.
		return new Attachment[0];
	}

	@Override
	public String[] getMessages() {
		return messageRoute.getMessages();
	}

	public boolean isDiscarded() {
		return messageRoute.isDiscarded();
	}

	public boolean hasRawData() {
		return messageRoute.hasRawData();
	}

	public byte[] getRawRequestData() {
		String content = getRequestContent();
		// These bytes re-encode the text, not the bytes on the wire. "é" becomes 2 bytes, and null
		// content becomes an empty array.
		return content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
	}

	public byte[] getRawResponseData() {
		String content = getResponseContent();
		return content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public boolean hasRequest(boolean ignoreEmpty) {
		return messageRoute.hasRequest(ignoreEmpty);
	}

	public Response getResponse() {
		return new Response() {
			public Request getRequest() {
				return null;
			}

			public String getContentAsString() {
				return getResponseContent();
			}

			public String getContentType() {
				// Fixed, whatever the content is.
				return "text/plain";
			}

			public long getContentLength() {
				// Measures the UTF-8 bytes of the response text, so null content gives 0.
				return getRawResponseData().length;
			}

			public com.eviware.soapui.model.iface.Attachment[] getAttachments() {
				return MessageExchangeContainerWrapper.this.getResponseAttachments();
			}

			public long getTimeTaken() {
				return MessageExchangeContainerWrapper.this.getTimeTaken();
			}

			public java.util.Map<String, java.util.List<String>> getResponseHeaders() {
				return MessageExchangeContainerWrapper.this.getResponseHeaders();
			}
		};
	}
}
