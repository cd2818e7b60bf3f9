/*
 * Abstract base for HTTP mock response messages built from one HttpVirtResponse. The constructor
 * hands the response's assertion results to the parent. It also keeps the response and its mock
 * result, read once, so subclasses can build a message exchange.
 */
package com.welvitro.servicev.event.http;

import com.eviware.soapui.model.mock.MockResult;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;

public abstract class SvpOnHttpMockResponseMessage extends SvpOnHttpResponseMessage
{
   private final HttpVirtResponse virtResponse;
   private final MockResult mockResult;

   public SvpOnHttpMockResponseMessage( HttpVirtRunner virtRunner, HttpVirtResponse virtResponse )
   {
      super( virtRunner, virtResponse.getAssertionResults());
      this.virtResponse = virtResponse;
      this.mockResult = virtResponse.getMockResult();
   }

   public HttpVirtResponse getVirtResponse()
   {
      return virtResponse;
   }

   public MockResult getMockResult()
   {
      return mockResult;
   }
}
