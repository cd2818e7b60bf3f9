package com.eviware.soapui.support.propertyexpansion;

import com.eviware.soapui.model.ModelItem;

/**
 * Where a chosen property expansion goes: a text editor, a table cell.
 */
public interface PropertyExpansionTarget {
    /**
     * The item whose properties (and whose parents' properties) can be expanded here.
     */
    ModelItem getContextModelItem();

    void insertPropertyExpansion(String expansion);
}
