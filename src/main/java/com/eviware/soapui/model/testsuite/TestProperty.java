/*
 * A property of a holder whose value is read and written as a string, with its default, a
 * read-only flag, its XML type and the model item that owns it.
 */
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.ModelItem;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;

/**
 * A named, typed value of a property holder.
 */
public interface TestProperty {
	String getName();

	String getDescription();

	String getValue();

	String getDefaultValue();

	void setValue( String value );

	boolean isReadOnly();

	QName getType();

	String getDataType();

	ModelItem getModelItem();

	boolean isRequestPart();

	SchemaType getSchemaType();
}
