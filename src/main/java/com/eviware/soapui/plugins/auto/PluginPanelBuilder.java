package com.eviware.soapui.plugins.auto;

import com.eviware.soapui.model.ModelItem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a panel builder for the model items of targetModelItem; a module-specific builder is used
 * only by the module that displays the item.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface PluginPanelBuilder
{
	Class<? extends ModelItem> targetModelItem();

	boolean moduleSpecific() default false;
}
