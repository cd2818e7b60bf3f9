package com.eviware.soapui.model.support;

import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.project.ProjectListener;

/**
 * A project listener that ignores every event; subclasses override the ones they need.
 */
public class ProjectListenerAdapter implements ProjectListener {
    @Override
    public void interfaceAdded(Interface iface) {
    }

    @Override
    public void interfaceRemoved(Interface iface) {
    }

    @Override
    public void environmentSwitched(Environment environment) {
    }
}
