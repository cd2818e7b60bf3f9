package com.eviware.soapui.impl.wsdl.panels.project;

import com.eviware.soapui.model.environment.EnvironmentImpl;

/**
 * What the environment actions read from the environments list of the project editor.
 */
public interface EnvironmentsPanelSelectionProvider {

    /**
     * The selected name as the list shows it, with the active suffix when it is the active one.
     */
    String getSelectedEnvironment();

    /**
     * The selected name without the display suffix.
     */
    String getSelectedEnvironmentRealName();

    /**
     * The selected environment, or null when nothing is selected.
     */
    EnvironmentImpl getEnvironmentImpl();

    /**
     * Rebuilds the list and selects the environment at the given position.
     */
    void updateList(int index);
}
