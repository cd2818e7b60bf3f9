/*
 * Request message for JDBC virts. It forwards the runner and request to the generic request
 * message and narrows both getters to the JDBC types by casting the parent's values.
 */
package com.welvitro.servicev.event.jdbc;

import com.welvitro.servicev.core.engine.impl.jdbc.JdbcVirtRunner;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcVirtRequest;
import com.welvitro.servicev.event.SvpOnRequestMessage;

/**
 * Message that is dispatched, if a request comes in for JDBCVirt
 */
public class SvpOnJdbcRequestMessage extends SvpOnRequestMessage
{
   public SvpOnJdbcRequestMessage( JdbcVirtRunner virtRunner, JdbcVirtRequest request )
   {
      super( virtRunner, request );
   }

   @Override
   public JdbcVirtRunner getVirtRunner()
   {
      return (JdbcVirtRunner)super.getVirtRunner();
   }

   @Override
   public JdbcVirtRequest getVirtRequest()
   {
      return (JdbcVirtRequest)super.getVirtRequest();
   }
}
