/*
 * Reads one bean property of an object through JavaBeans introspection and lists each ${...} span
 * found in its text as a PropertyExpansion tied to that object and property name. Reading and
 * scanning happen in a single static call, and nothing is kept between calls.
 */
package com.eviware.soapui.model.propertyexpansion;

import com.eviware.soapui.model.ModelItem;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the ${...} expansions in the bean properties of model objects.
 */
public final class PropertyExpansionUtils {
    private PropertyExpansionUtils() {
    }

    /**
     * The expansions in the text of the named property of target (read through its getter).
     */
    public static List<PropertyExpansion> extractPropertyExpansions(ModelItem modelItem, Object target, String propertyName) {
        Object value;
        try {
            value = null;
            // A property with no getter, or no property of that name, leaves value null, and the
            // result is then an empty list.
            for (PropertyDescriptor descriptor : Introspector.getBeanInfo(target.getClass()).getPropertyDescriptors()) {
                if (descriptor.getName().equals(propertyName) && descriptor.getReadMethod() != null) {
                    value = descriptor.getReadMethod().invoke(target);
                }
            }
        } catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
            // Checked reflection failures are rethrown unchecked, carrying the property name and
            // target.
            throw new IllegalArgumentException("Cannot read property [" + propertyName + "] of " + target, e);
        }
        List<PropertyExpansion> result = new ArrayList<>();
        if (value != null) {
            String text = value.toString();
            int start = text.indexOf("${");
            while (start >= 0) {
                // The span ends at the first closing brace after its start; for "a${x}b${y" the
                // list holds "${x}" alone, because the unclosed "${y" stops the scan.
                int end = text.indexOf('}', start);
                if (end < 0) {
                    break;
                }
                result.add(new PropertyExpansion(target, propertyName, text.substring(start, end + 1)));
                // Searching again from the closing brace keeps the spans from overlapping.
                start = text.indexOf("${", end);
            }
        }
        return result;
    }
}
