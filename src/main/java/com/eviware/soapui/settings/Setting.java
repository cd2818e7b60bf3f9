package com.eviware.soapui.settings;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a settings key constant as a preference: its label, description, kind of value, the
 * choices of an enumeration and the default value.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.FIELD )
public @interface Setting
{
	String name();

	String description();

	SettingType type() default SettingType.STRING;

	String[] values() default {};

	String defaultValue() default "";

	enum SettingType
	{
		STRING, BOOLEAN, INT, ENUMERATION, FOLDER, FILEFOLDERLIST
	}
}
