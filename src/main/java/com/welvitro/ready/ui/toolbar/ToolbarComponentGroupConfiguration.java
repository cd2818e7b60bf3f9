package com.welvitro.ready.ui.toolbar;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the toolbar items (classes with a no-argument constructor) that a toolbar component group
 * gets when its toolbar is built.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ToolbarComponentGroupConfiguration {
    Class<? extends ToolbarItem>[] components();
}
