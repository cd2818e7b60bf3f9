package com.eviware.soapui.model.propertyexpansion;

/**
 * Something whose properties may hold ${...} expansions.
 */
public interface PropertyExpansionContainer {
    PropertyExpansion[] getPropertyExpansions();
}
