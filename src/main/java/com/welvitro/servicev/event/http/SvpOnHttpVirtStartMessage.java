/*
 * Start message for HTTP virts. It only fixes the runner type to HttpVirtRunner and hands the
 * runner to the parent.
 */
package com.welvitro.servicev.event.http;

import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;

public class SvpOnHttpVirtStartMessage extends SvpOnVirtStartMessage<HttpVirtRunner>
{
   public SvpOnHttpVirtStartMessage(HttpVirtRunner virtRunner)
   {
      super(virtRunner);
   }
}
