package com.eviware.soapui.impl.wsdl.support;

/**
 * A file outside the project file that a model item needs (a data source file, a definition),
 * listed when the project is exported so the file can go along.
 */
public class ExternalDependency {
	private final String path;
	private final String type;

	public ExternalDependency(String path, String type) {
		this.path = path;
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}
}
