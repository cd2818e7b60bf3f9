/*
 * Shared pixel sizes, icons and button colours for the multi-configuration step panels, kept as
 * public static constants.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import com.eviware.soapui.support.UISupport;

import java.awt.Color;

import javax.swing.Icon;

public class MultiConfigurationStyle {

    public static final int PREFERRED_MESSAGE_TYPE_COMBOBOX_WIDTH = 178;
    public static final int PREFERRED_VIEW_AS_COMBOBOX_WIDTH = 97;
    public static final int CONNECTION_SETTINGS_BUTTON_WIDTH = 146;
    public static final int CONNECTION_BUTTON_WIDTH = 89;
    public static final int TOP_PANEL_BUTTON_HEIGHT = 28;
    public static final int TOP_PANEL_LABEL_HEIGHT = 26;
    public static final int TOP_PANEL_LABEL_WIDTH = 83;

    /**
     * Icons are loaded once, when the class is first initialized, and every panel shares the same
     * instances.
     */
    public static final Icon LINK_API_ICON = UISupport.createImageIcon("/link-default.png");
    public static final Icon LINK_API_HIGHLIGHTED_ICON = UISupport.createImageIcon("/link-hover.png");

    public static final Icon GEAR_ICON = UISupport.createImageIcon("/preferences_sienna_14x14.svg");

    /**
     * The connect button's background depends on its state: the first colour while connected, the
     * second while disconnected.
     */
    public static final Color CONNECTION_BUTTON_CONNECTED_BACKGROUND = Color.decode("#BB0000");
    public static final Color CONNECTION_BUTTON_DISCONNECTED_BACKGROUND = Color.decode("#2CB14A");
}
