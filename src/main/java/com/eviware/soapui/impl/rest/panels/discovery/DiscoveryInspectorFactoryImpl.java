package com.eviware.soapui.impl.rest.panels.discovery;

/**
 * Base of the inspector factory of the virtualization module (ServiceInspectorFactoryImpl), built
 * with no arguments. Its subclass makes every inspector the module shows, so nothing of this base
 * is called by the code here.
 */
public abstract class DiscoveryInspectorFactoryImpl {
}
