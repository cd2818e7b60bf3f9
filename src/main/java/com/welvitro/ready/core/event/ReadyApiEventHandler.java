package com.welvitro.ready.core.event;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose instances receive bus messages through their <code>@Handler</code> methods.
 * Instances that Guice builds are subscribed to the event bus as soon as they are injected
 * (see ReadyApiCoreModule); others register themselves.
 */
@Documented
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface ReadyApiEventHandler
{
}
