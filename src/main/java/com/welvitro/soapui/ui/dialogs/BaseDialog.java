package com.welvitro.soapui.ui.dialogs;

import com.eviware.soapui.support.UISupport;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A modal dialog over the main window made of a message panel (a header over the subclass's
 * content) and a row of buttons at the bottom. The panels are built the first time the dialog is
 * shown; Escape and the window's close button close it.
 */
public abstract class BaseDialog extends JDialog {
    private static final String CANCEL_BUTTON_TEXT = "Cancel";

    private boolean built;

    protected BaseDialog(String title) {
        super(UISupport.getMainFrame(), title, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    protected abstract JPanel buildContent();

    /**
     * The title of the dialog, in a bigger font, over the content.
     */
    protected JPanel buildHeaderPanel() {
        JPanel headerPanel = new JPanel(new BorderLayout());
        JLabel titleLabel = new JLabel(getTitle());
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getSize2D() + 2f));
        headerPanel.add(titleLabel, BorderLayout.WEST);
        headerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return headerPanel;
    }

    protected JPanel buildMessagePanel() {
        JPanel messagePanel = new JPanel(new BorderLayout());
        messagePanel.add(buildHeaderPanel(), BorderLayout.NORTH);
        messagePanel.add(buildContent(), BorderLayout.CENTER);
        return messagePanel;
    }

    /**
     * A Cancel button on the right.
     */
    protected JPanel buildBottomButtonsPanel() {
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonsPanel.add(buildCancelButton());
        return buttonsPanel;
    }

    /**
     * A button that closes the dialog.
     */
    protected Button buildCancelButton() {
        Button cancelButton = ButtonFactory.createModalDialogButton(false).withText(CANCEL_BUTTON_TEXT);
        cancelButton.addActionListener(e -> dispose());
        return cancelButton;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && !built) {
            built = true;
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(buildMessagePanel(), BorderLayout.CENTER);
            getContentPane().add(buildBottomButtonsPanel(), BorderLayout.SOUTH);
            if (getWidth() == 0 || getHeight() == 0) {
                pack();
            }
            setLocationRelativeTo(getOwner());
        }
        super.setVisible(visible);
    }
}
