/*
 * Stop message for JDBC virts. It fixes the runner type to JdbcVirtRunner and passes the runner to
 * the parent.
 */
package com.welvitro.servicev.event.jdbc;

import com.welvitro.servicev.core.engine.impl.jdbc.JdbcVirtRunner;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;

public class SvpOnJdbcVirtStopMessage extends SvpOnVirtStopMessage<JdbcVirtRunner>
{
   public SvpOnJdbcVirtStopMessage( JdbcVirtRunner virtRunner )
   {
      super( virtRunner );
   }
}
