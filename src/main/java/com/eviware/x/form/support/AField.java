package com.eviware.x.form.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One field of an {@link AForm}, placed on the constant that holds the field's name. A name starting
 * with "###" gets no label beside it.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.FIELD )
public @interface AField
{
	String name();

	/**
	 * The field's tooltip; the text of a checkbox or a label field.
	 */
	String description();

	AFieldType type();

	/**
	 * The options of a radio group, in order.
	 */
	String[] values() default {};

	enum AFieldType
	{
		BOOLEAN, FILE, LABEL, RADIOGROUP, SEPARATOR
	}
}
