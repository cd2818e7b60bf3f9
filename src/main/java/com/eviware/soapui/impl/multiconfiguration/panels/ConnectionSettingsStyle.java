/*
 * Shared border and inset constants for laying out the connection settings panel: a left gap for
 * the auth combo box, a top gap for the registry section, and vertical padding for table toolbars.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Spacing of the Kafka connection settings panel.
 */
public class ConnectionSettingsStyle {
    public static final Border REGISTRY_AUTH_COMBOBOX_BORDER = BorderFactory.createEmptyBorder(0, 8, 0, 0);
    public static final Insets SCHEMA_REGISTRY_INSETS = new Insets(8, 0, 0, 0);
    public static final Border TABLE_TOOLBAR_BORDER = BorderFactory.createEmptyBorder(4, 0, 4, 0);
}
