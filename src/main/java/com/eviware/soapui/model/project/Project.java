package com.eviware.soapui.model.project;

import com.eviware.soapui.model.ModelItem;

/**
 * A project: the root of a tree of interfaces, mock services and tests, kept in one file.
 */
public interface Project extends ModelItem {
	com.eviware.soapui.impl.AuthRepository.AuthRepository getAuthRepository();

	boolean isOpen();

	boolean isDisabled();

	java.util.List<? extends com.eviware.soapui.model.iface.Interface<?>> getInterfaceList();

	int getInterfaceCount();

	void addProjectListener( ProjectListener listener );

	void removeProjectListener( ProjectListener listener );
}
