package com.welvitro.soapui.ui.components;

/**
 * The expandable "add test step" panel. An inspector whose component carries this panel's name is
 * laid out as an expandable component (see InspectorEntry).
 */
public class AddTestStepPanel {
    private static final String EXPANDABLE_PANEL_NAME = "AddTestStepExpandablePanel";

    private AddTestStepPanel() {
    }

    public static String getExpandablePanelName() {
        return EXPANDABLE_PANEL_NAME;
    }
}
