package com.eviware.soapui.impl.actions;

/**
 * Something shown to the user under a label.
 */
public interface Labeled {
    String getLabel();
}
