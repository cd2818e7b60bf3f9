/*
 * Declares a channel connector that holds the current virt constraints and, as a
 * PropertyChangeListener, receives property change events.
 */
package com.welvitro.servicev.core.engine;

import com.eviware.soapui.ready.virt.constraints.VirtConstraints;

import java.beans.PropertyChangeListener;

public interface VirtChannelConnector extends PropertyChangeListener {

    public void setConstraints(VirtConstraints newConstraints);

    public VirtConstraints getConstraints();
}
