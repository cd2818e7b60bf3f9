package com.eviware.soapui.model.propertyexpansion;

/**
 * One ${...} expansion found in a property of an object: where it is and its text.
 */
public class PropertyExpansion {
    private final Object container;
    private final String containerProperty;
    private final String expansion;

    public PropertyExpansion(Object container, String containerProperty, String expansion) {
        this.container = container;
        this.containerProperty = containerProperty;
        this.expansion = expansion;
    }

    public Object getContainer() {
        return container;
    }

    public String getContainerProperty() {
        return containerProperty;
    }

    @Override
    public String toString() {
        return expansion;
    }
}
