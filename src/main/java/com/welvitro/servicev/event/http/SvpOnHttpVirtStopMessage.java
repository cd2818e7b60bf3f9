/*
 * Stop message for HTTP virts. Its getVirtRunner override returns the parent's value unchanged,
 * typed as HttpVirtRunner through the generic parameter.
 */
package com.welvitro.servicev.event.http;

import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;

public class SvpOnHttpVirtStopMessage extends SvpOnVirtStopMessage<HttpVirtRunner>
{
   public SvpOnHttpVirtStopMessage(HttpVirtRunner virtRunner)
   {
      super(virtRunner);
   }

   @Override
   public HttpVirtRunner getVirtRunner()
   {
      return super.getVirtRunner();
   }
}
