package com.eviware.soapui.impl.actions;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.support.action.SoapUIAction;

/**
 * A way of bringing an API into the workspace; its label reads "Import from ...".
 */
public interface ImportMethod extends Labeled {
    /**
     * The action that imports into the workspace (as a new project).
     */
    SoapUIAction<WorkspaceImpl> getImportAction();
}
