/*
 * Lays out a centered empty-state view: an icon in a rounded, padded border, a semibold
 * description below it, and an optional advice panel underneath. All three values are read once
 * from an EmptyStatePanelBuilder.
 */
package com.welvitro.soapui.ui.components.emptystatepanel;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FontFactory;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

import net.miginfocom.swing.MigLayout;

public class EmptyStatePanel extends JPanel {

    private final Icon icon;
    private final JPanel advicePanel;
    private final String description;

    public EmptyStatePanel(EmptyStatePanelBuilder builder) {
        icon = builder.getIcon();
        description = builder.getDescription();
        advicePanel = builder.getAdvicePanel();
        createUI();
    }

    private void createUI() {
        // Content is centered with no insets, and the rows are the icon, a 15px gap, the
        // description, a 1px gap, then the advice panel.
        setLayout(new MigLayout("al center center,ins 0", "[center,grow]", "[]15[]1[]"));

        JLabel iconLabel = createIconLabel();
        JLabel descriptionLabel = createDescriptionLabel();

        add(iconLabel, "wrap");
        // Without an advice panel, the description spans both remaining rows, so the three-row
        // constraint still fits and nothing is added below it.
        add(descriptionLabel, advicePanel != null ? "wrap" : "spany 2");

        if (advicePanel != null) {
            add(advicePanel);
        }
    }

    private JLabel createIconLabel() {
        JLabel iconLabel = new JLabel(icon);
        iconLabel.setBorder(new CompoundBorder(EmptyStateStyle.ROUNDED_ICON_BORDER, EmptyStateStyle.EMPTY_ICON_BORDER));
        return iconLabel;
    }

    private JLabel createDescriptionLabel() {
        JLabel descriptionLabel = new JLabel(description);
        descriptionLabel.setFont(FontFactory.createSemibold(EmptyStateStyle.DEFAULT_DESCRIPTION_LABEL_FONT_SIZE));
        descriptionLabel.setForeground(GlobalStyles.Fonts.LIGHT_COLOR);
        return descriptionLabel;
    }
}
