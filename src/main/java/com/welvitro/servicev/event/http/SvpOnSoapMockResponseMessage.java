/*
 * SOAP variant of the HTTP mock response message. Unlike the REST variant, it stores no exchange.
 * Each call to getMessageExchange reads the response's exchange again and, if there is none,
 * builds a WsdlMockResultMessageExchange from the mock result.
 */
package com.welvitro.servicev.event.http;

import com.eviware.soapui.impl.wsdl.panels.mockoperation.WsdlMockResultMessageExchange;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;

public class SvpOnSoapMockResponseMessage extends SvpOnHttpMockResponseMessage
{
   public SvpOnSoapMockResponseMessage(HttpVirtRunner virtRunner, HttpVirtResponse virtResponse)
   {
      super(virtRunner, virtResponse);
   }

   @Override
   public MessageExchange getMessageExchange()
   {
      MessageExchange message = getVirtResponse().getMessageExchange();
      // When the response has no exchange, every call creates a new wrapper, so two calls return
      // different instances.
      if( message == null )
      {
         MockResult<MockRequest, MockResponse> result = getVirtResponse().getMockResult();
         message = new WsdlMockResultMessageExchange( result, result.getMockResponse() );
      }
      return message;
   }
}
