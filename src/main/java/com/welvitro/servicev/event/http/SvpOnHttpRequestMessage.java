/*
 * Request message for HTTP virts. It passes the runner and request up to the generic request
 * message and narrows both getters to their HTTP types by casting what the parent returns.
 */
package com.welvitro.servicev.event.http;

import com.welvitro.servicev.core.model.http.HttpVirtRequest;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;
import com.welvitro.servicev.event.SvpOnRequestMessage;

public class SvpOnHttpRequestMessage extends SvpOnRequestMessage
{
   public SvpOnHttpRequestMessage( HttpVirtRunner virtRunner, HttpVirtRequest request )
   {
      super( virtRunner, request );
   }

   @Override
   public HttpVirtRunner getVirtRunner()
   {
      return (HttpVirtRunner)super.getVirtRunner();
   }

   @Override
   public HttpVirtRequest getVirtRequest()
   {
      return (HttpVirtRequest)super.getVirtRequest();
   }
}
