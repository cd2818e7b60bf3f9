/*
 * Gathers expansions in the order they are added, either given directly or extracted from a named
 * property of a target through PropertyExpansionUtils, and hands them out as an array.
 */
package com.eviware.soapui.model.propertyexpansion;

import com.eviware.soapui.model.ModelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the expansions of a model item and of the objects it holds.
 */
public class PropertyExpansionsResult {
    private final ModelItem modelItem;
    /**
     * Duplicates are kept.
     */
    private final List<PropertyExpansion> expansions = new ArrayList<>();

    public PropertyExpansionsResult(ModelItem modelItem, Object container) {
        this.modelItem = modelItem;
    }

    public void addAll(List<PropertyExpansion> propertyExpansions) {
        expansions.addAll(propertyExpansions);
    }

    public void extractAndAddAll(Object target, String propertyName) {
        addAll(PropertyExpansionUtils.extractPropertyExpansions(modelItem, target, propertyName));
    }

    /**
     * Each call returns a new array, which is empty when nothing was added.
     */
    public PropertyExpansion[] toArray() {
        return expansions.toArray(new PropertyExpansion[0]);
    }
}
