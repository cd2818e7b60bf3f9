/*
 * Callback through which the step updates the operation and channel text shown in its header.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.top;

public interface TopPanelHandler {
   void setOperation(String operation);
   void setChannel(String channel);
}
