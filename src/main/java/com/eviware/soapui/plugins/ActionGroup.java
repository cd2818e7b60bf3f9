package com.eviware.soapui.plugins;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an action group class and lists its entries in menu order. The registry finds the marked
 * classes on the class path. The default action is the entry whose action id equals
 * defaultAction (run on ENTER or double-click).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActionGroup {

    ActionMapping[] actions();

    String defaultAction() default "";

    Class<?> defaultTargetType() default Object.class;
}
