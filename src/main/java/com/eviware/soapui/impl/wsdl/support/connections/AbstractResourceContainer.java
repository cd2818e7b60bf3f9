package com.eviware.soapui.impl.wsdl.support.connections;

import java.util.List;

/**
 * Named resources (database connections, JMS servers) defined in a project or an environment.
 */
public abstract class AbstractResourceContainer<T> {

	public abstract List<T> getResourceList();

	/**
	 * Adds an empty resource of that name and returns it.
	 */
	public abstract T addResource(String name);

	protected abstract String getResourceName(T resource);

	/**
	 * The resource with that name; null when there is none.
	 */
	public T getResourceByName(String name) {
		for (T resource : getResourceList()) {
			if (name != null && name.equals(getResourceName(resource))) {
				return resource;
			}
		}
		return null;
	}
}
