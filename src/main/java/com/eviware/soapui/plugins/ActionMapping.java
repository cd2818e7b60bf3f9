package com.eviware.soapui.plugins;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One entry of an {@link ActionGroup}: an action (by class, or by the id of an action registered
 * elsewhere), a separator, or the entries of another group spliced in. Empty strings mean "not
 * given": the action's own name and description are used, and the id is the action class's simple
 * name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ActionMapping {

    enum Type {
        ACTION, SEPARATOR, INSERT
    }

    Type type() default Type.ACTION;

    Class<?> actionClass() default Object.class;

    String actionId() default "";

    String name() default "";

    String description() default "";

    String keyStroke() default "";

    String iconPath() default "";

    /**
     * The parameter passed to the action's perform.
     */
    String param() default "";

    /**
     * The group spliced in by an INSERT entry.
     */
    String groupId() default "";

    boolean isToolbarAction() default false;

    /**
     * The item types the entry applies to; empty for every item.
     */
    Class<?>[] forModelItems() default {};

    int toolbarIndex() default -1;

    boolean alwaysLabeled() default false;
}
