/*
 * A collapsible section: a flat, left-aligned toggle button serves as the title, and its selected
 * state alone decides whether the content holder below it is visible. Both ways of changing that
 * state, a click or setExpanded, end in updateContentVisibility. That method keeps the arrow in
 * the title text and the holder's visibility in step with the button.
 */
package com.welvitro.soapui.ui.components;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A titled section whose content is shown or hidden by clicking its title.
 */
public class TogglePanel extends JPanel {
    private final String title;
    private final JToggleButton titleButton;
    private final JPanel contentHolder = new JPanel(new BorderLayout());

    public TogglePanel(String title) {
        super(new BorderLayout(0, 6));
        this.title = title;
        titleButton = new JToggleButton(title);
        titleButton.setHorizontalAlignment(JToggleButton.LEFT);
        titleButton.setBorderPainted(false);
        titleButton.setContentAreaFilled(false);
        titleButton.addActionListener(e -> updateContentVisibility());
        add(titleButton, BorderLayout.NORTH);
        add(contentHolder, BorderLayout.CENTER);
        // The new toggle button is unselected, so a new panel starts collapsed; this call sets the
        // first arrow and hides the holder.
        updateContentVisibility();
    }

    public boolean isExpanded() {
        return titleButton.isSelected();
    }

    public void setExpanded(boolean expanded) {
        titleButton.setSelected(expanded);
        updateContentVisibility();
    }

    public void setContentPanel(JComponent content) {
        contentHolder.removeAll();
        if (content != null) {
            contentHolder.add(content, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    private void updateContentVisibility() {
        titleButton.setText((isExpanded() ? "\u25BE " : "\u25B8 ") + title);
        contentHolder.setVisible(isExpanded());
        revalidate();
    }
}
