package com.eviware.soapui.impl.actions.multi;

import com.eviware.soapui.impl.actions.ActionMessages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Base class for creating settings panel
 */
public class MultiCopyMoveBaseSettingsPanel {

    protected static final int SETTINGS_PANEL_OFFSET = 5;
    protected static final int SETTING_ROW_VERTICAL_OFFSET = 8;
    protected static final int SETTING_ROW_PREFERRED_HEIGHT = 20;
    protected static final int SETTING_ROW_PREFERRED_CAPTION_TEXT_WIDTH = 130;

    private JPanel settingsPanel = null;


    /**
     * Returns the settings panel, creating it on first use
     *
     * @return the settings panel
     */
    public JPanel getSettingsPanel() {
        // The panel is created once and reused, so every added row goes into this one panel.
        if (settingsPanel == null) {
            settingsPanel = new JPanel();
            settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
            settingsPanel.setBorder(new CompoundBorder(new TitledBorder(
                    ActionMessages.PANEL_SETTINGS), new EmptyBorder(SETTINGS_PANEL_OFFSET,
                    SETTINGS_PANEL_OFFSET, SETTINGS_PANEL_OFFSET, SETTINGS_PANEL_OFFSET)));
        }
        return settingsPanel;
    }

    /**
     * Add new setting panel to the widget
     *
     * @param panel new panel
     */
    public void addNewSettingPanel(JPanel panel) {
        if (settingsPanel == null) {
            settingsPanel = getSettingsPanel();
        }
        // A gap goes only between rows, never before the first. Three rows give row, gap, row,
        // gap, row, with 8-pixel gaps.
        if (settingsPanel.getComponentCount() > 0)
            settingsPanel.add(Box.createVerticalStrut(SETTING_ROW_VERTICAL_OFFSET));
        settingsPanel.add(panel);
    }

    /**
     * Construct new panel for each row of setting panel with caption and setting element
     *
     * @param text              caption of setting
     * @param newSettingPanel   setting element
     * @return the row panel
     */
    public JPanel initSettingRow(String text, Component newSettingPanel) {
        JPanel leftTextPanel = new JPanel(new BorderLayout());
        // The fixed caption width lines up the controls of stacked rows, and the setting component
        // fills the rest of the row width.
        leftTextPanel.setPreferredSize(new Dimension(SETTING_ROW_PREFERRED_CAPTION_TEXT_WIDTH,
                SETTING_ROW_PREFERRED_HEIGHT));

        JLabel label = new JLabel(text);
        label.setBorder(new EmptyBorder(0, SETTINGS_PANEL_OFFSET, 0, 0));
        leftTextPanel.add(label);
        JPanel comboRowPanel = new JPanel(new BorderLayout());
        comboRowPanel.add(leftTextPanel, BorderLayout.WEST);
        comboRowPanel.add(newSettingPanel);
        return comboRowPanel;
    }

}
