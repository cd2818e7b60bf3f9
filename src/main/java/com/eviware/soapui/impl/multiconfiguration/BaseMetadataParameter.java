/*
 * Abstract holder for a mutable name and value string pair. The constructor sets both, and the
 * setters may replace either one, including with null.
 */
package com.eviware.soapui.impl.multiconfiguration;

public abstract class BaseMetadataParameter {

	private String name;
	private String value;

	public BaseMetadataParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
