package com.eviware.soapui.ui.common.dialog.additem;

import java.util.Set;

/**
 * One row the manage-resources dialog returns: the resource name and its chosen operations.
 */
public class ResourceItem {
    private final String resourceName;
    private final Set<String> selectedOperations;

    public ResourceItem(String resourceName, Set<String> selectedOperations) {
        this.resourceName = resourceName;
        this.selectedOperations = selectedOperations;
    }

    public String getResourceName() {
        return resourceName;
    }

    public Set<String> getSelectedOperations() {
        return selectedOperations;
    }
}
