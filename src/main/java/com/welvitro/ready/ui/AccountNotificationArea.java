/*
 * Shows a bordered notice, hidden by default, made of an icon and a wrapped, read-only message.
 * Success and warnings each get their own icon and background. Both show methods set the icon, the
 * text and the background of the text area and the panel, then make the panel visible and lay it
 * out again. hideInfo clears the icon and text and hides the panel. Setting the text also caps the
 * panel's maximum height at a few text rows.
 */
package com.welvitro.ready.ui;

import com.eviware.soapui.support.UISupport;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class AccountNotificationArea extends JPanel {

    private static final String WARNING = "/git_warning.svg";
    public static final ImageIcon WARNING_IMAGE = UISupport.createImageIcon(WARNING);
    private static final Color WARNING_BACKGROUND = Color.decode("#FFF2DE");
    private static final String SUCCESS = "/git_success.svg";
    private static final ImageIcon SUCCESS_IMAGE = UISupport.createImageIcon(SUCCESS);
    private static final Color SUCCESS_BACKGROUND = Color.decode("#EDF4E5");
    private static final int BORDER_THICKNESS = 1;
    private static final Color BORDER_COLOR = Color.decode("#D8DDE4");
    private final JLabel image;
    private final NotificationTextArea textArea;

    public AccountNotificationArea() {
        // There are two columns: the icon at its natural width, then the text filling the rest.
        // The single row grows and centres its content.
        setLayout(new MigLayout("", "5[]0[grow, fill]5", "3[grow, fill, center]5"));
        setBorder(BorderFactory.createLineBorder(BORDER_COLOR, BORDER_THICKNESS));
        image = new JLabel();
        add(image);
        textArea = buildTextArea();
        JScrollPane textScrollPane = new JScrollPane(textArea);
        textScrollPane.setBorder(null);
        textScrollPane.setOpaque(true);
        add(textScrollPane);
        // Stays hidden until one of the show methods is called.
        setVisible(false);
    }

    private NotificationTextArea buildTextArea() {
        NotificationTextArea textArea = new NotificationTextArea();
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setOpaque(true);
        textArea.setEditable(false);
        textArea.setFocusable(false);
        return textArea;
    }

    public void showSuccessInfo(String message) {
        image.setIcon(SUCCESS_IMAGE);
        textArea.setText(message);
        textArea.setBackground(SUCCESS_BACKGROUND);
        setBackground(SUCCESS_BACKGROUND);
        setVisible(true);
        doLayout();
    }

    public void showWarningInfo(String message) {
        image.setIcon(WARNING_IMAGE);
        textArea.setText(message);
        textArea.setBackground(WARNING_BACKGROUND);
        setBackground(WARNING_BACKGROUND);
        setVisible(true);
        doLayout();
    }

    public void hideInfo() {
        image.setIcon(null);
        // This goes through the overridden setText, so the height cap is recomputed even when the
        // text is cleared.
        textArea.setText("");
        setVisible(false);
    }

    private class NotificationTextArea extends JTextArea {

        /**
         * These are the row counts for the height cap: four rows, or two when UISupport reports a
         * Mac.
         */
        private int COEFFICIENT = 4;
        private int MAC_COEFFICIENT = 2;

        public NotificationTextArea() {
        }

        @Override
        public void setText(String text) {
            super.setText(text);
            // Caps the outer panel, not the text area, at row height times the coefficient, while
            // the width stays unbounded. For example, a 16 pixel row gives 64 pixels, or 32 on a
            // Mac.
            AccountNotificationArea.this.setMaximumSize(new Dimension(Integer.MAX_VALUE, getRowHeight() * (UISupport.isMac() ? MAC_COEFFICIENT : COEFFICIENT)));
        }
    }
}
