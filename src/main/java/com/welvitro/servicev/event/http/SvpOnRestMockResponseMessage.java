/*
 * REST variant of the HTTP mock response message. Its message exchange is resolved once, in the
 * constructor. It is the response's own exchange if one is present, otherwise a
 * RestMockResultMessageExchange built from the mock result and its mock response.
 */
package com.welvitro.servicev.event.http;

import com.eviware.soapui.impl.rest.panels.mock.RestMockResultMessageExchange;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;

public class SvpOnRestMockResponseMessage extends SvpOnHttpMockResponseMessage
{
   private final MessageExchange messageExchange;

   public SvpOnRestMockResponseMessage( HttpVirtRunner virtRunner, HttpVirtResponse virtResponse  )
   {
      super( virtRunner, virtResponse );
      MessageExchange me = virtResponse.getMessageExchange();
      // The fallback depends on the response carrying a mock result, because result is
      // dereferenced at once when the exchange is null.
      if( me == null )
      {
         MockResult<MockRequest, MockResponse> result = virtResponse.getMockResult();
         messageExchange = new RestMockResultMessageExchange( result, result.getMockResponse() );
      }
      else
         messageExchange = me;
   }

   @Override
   public MessageExchange getMessageExchange()
   {
      return messageExchange;
   }
}
