package com.eviware.x.form.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface whose {@link AField} constants describe a form; read by {@link ADialogBuilder}.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface AForm
{
	/**
	 * The dialog's title.
	 */
	String name();

	/**
	 * Shown above the fields.
	 */
	String description();

	String helpUrl() default "";

	/**
	 * Resource path of the dialog's icon.
	 */
	String icon() default "";
}
