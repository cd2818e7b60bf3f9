package com.eviware.soapui.model.project;

import com.eviware.soapui.model.iface.Interface;

/**
 * A project listener that also hears an interface moved within the project's list.
 */
public interface ProjectListenerEx extends ProjectListener {
	void interfaceMoved( Interface iface, int index, int offset );
}
