/*
 * Response message for JDBC virts built from one JdbcMockResult. The result's message exchange and
 * assertion results are copied into final fields at construction. Like the HTTP response messages,
 * it passes true to the parent, and getMessageExchange and getMessageContainer return the same
 * stored exchange.
 */
package com.welvitro.servicev.event.jdbc;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.welvitro.servicev.core.engine.impl.jdbc.JdbcVirtRunner;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockResult;
import com.welvitro.servicev.event.SvpOnResponseMessage;

import java.util.List;

public class SvpOnJdbcVirtResponseMessage extends SvpOnResponseMessage<JdbcVirtRunner>
{
   private final MockResultMessageExchange messageExchange;
   private final List<VirtAssertionResult> virtAssertionResults;

   public SvpOnJdbcVirtResponseMessage( JdbcVirtRunner virtRunner, JdbcMockResult result )
   {
      super( virtRunner, true );
      // The result must not be null, since both fields are read from it here. Later changes to
      // which exchange the result holds are not seen by this message.
      this.messageExchange = result.getMessageExchange();
      this.virtAssertionResults = result.getAssertionResults();
   }

   @Override
   public MockResultMessageExchange getMessageExchange()
   {
      return messageExchange;
   }

   @Override
   public List<? extends VirtAssertionResult> getVirtAssertionResults()
   {
      return virtAssertionResults;
   }

   @Override
   public MessageContainer getMessageContainer()
   {
      return messageExchange;
   }
}
