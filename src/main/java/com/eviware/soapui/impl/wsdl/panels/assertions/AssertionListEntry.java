package com.eviware.soapui.impl.wsdl.panels.assertions;

/**
 * One assertion kind as the "Add Assertion" list shows it: its type id, name and description.
 */
public class AssertionListEntry {
	private final String typeId;
	private final String name;
	private final String description;

	public AssertionListEntry( String typeId, String name, String description ) {
		this.typeId = typeId;
		this.name = name;
		this.description = description;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
