package com.eviware.soapui.ui.common.dialog.additem;

/**
 * Hears the delete button of a resource row.
 */
public interface DeleteResourceItemListener {
    void onDeleteResourceItem(ResourceObjectPanel resourceObjectPanel);
}
