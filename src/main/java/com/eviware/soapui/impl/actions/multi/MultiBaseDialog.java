/*
 * Provides an abstract modal Swing dialog that lays out a source area, an optional destination
 * area, optional settings and a row of help, OK and Cancel buttons, leaving subclasses to supply
 * the panels and the OK behaviour. setVisible(true) builds the layout lazily through buildUI,
 * which calls the overridable build methods once and then records that the UI exists.
 * buildActionPanel wires OK to the abstract okClick and Cancel to cancelClick, which only hides
 * the dialog. setOkActionName works before or after the UI is built, because the button text is
 * updated only once the button exists.
 */
package com.eviware.soapui.impl.actions.multi;

import com.eviware.soapui.impl.actions.ActionMessages;
import com.eviware.soapui.impl.support.actions.ShowOnlineHelpAction;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public abstract class MultiBaseDialog extends JDialog {

    protected static final int TABLE_HEADER_GRAY_COLOR = 225;
    protected static final int DIALOG_WIDTH = 430;
    protected static final int DIALOG_HEIGHT = 380;
    private static final int ACTION_BUTTONS_OFFSET = 5;
    private static final int DESTINATION_PANEL_OFFSET = 5;
    private static final int MINIMUM_DIALOG_WIDTH = 200;
    private static final int MINIMUM_DIALOG_HEIGHT = 200;

    /**
     * buildActionPanel reads this when it creates the OK button.
     */
    private String okActionName = "OK";

    /**
     * Assigned only in buildActionPanel, so it stays null until the UI is built; setOkActionName
     * checks for that.
     */
    private JButton okButton;

    private Action helpAction;
    /**
     * Set by the first buildUI, so later setVisible(true) calls reuse the existing components
     * instead of adding a second set.
     */
    private boolean hasUI = false;

    public MultiBaseDialog(Frame parent, String caption) {
        // The true flag makes the dialog modal, so setVisible(true) blocks the caller until the
        // dialog is hidden.
        super(parent, caption, true);

        setBackground(GlobalStyles.Common.BACKGROUND_COLOR);

        setMinimumSize(new Dimension(MINIMUM_DIALOG_WIDTH, MINIMUM_DIALOG_HEIGHT));

        UISupport.initDialogActions(this, helpAction, okButton);
    }

    private JPanel buildHelpPanel() {
        JPanel result = new JPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
        result.setBorder(new EmptyBorder(0, ACTION_BUTTONS_OFFSET, 0, 0));

        // The help action is created once and reused, and getHelpUrl is read at that moment, so an
        // override must return its URL by the time the UI is built.
        if (helpAction == null) {
            helpAction = new ShowOnlineHelpAction(getHelpUrl());
        }

        JButton helpButton = new JButton(helpAction);
        result.add(helpButton);

        return result;

    }

    /**
     * Called from the OK button's listener; the base class does not hide the dialog afterwards, so
     * each subclass decides when to close it.
     */
    protected abstract void okClick();

    private void buildUI() {
        if (hasUI) {
            return;
        }
        // UI initialization
        JPanel basePanel = new JPanel(new BorderLayout());

        // The settings and button row sit at the south edge of the bottom panel, and the
        // destination area, when present, fills the space above them.
        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(buildSettingsAndActionsPanel(), BorderLayout.SOUTH);
        JPanel destinationPanel = buildDestinationPanel();
        // A subclass may override buildDestinationPanel to return null, and then no destination
        // area is added.
        if (destinationPanel != null)
            bottomPanel.add(destinationPanel);

        basePanel.add(bottomPanel, BorderLayout.SOUTH);
        basePanel.add(buildSourcePanel());

        add(basePanel);

        hasUI = true;
    }

    protected JPanel buildSourcePanel() {
        return null;
    }

    /**
     * Wraps buildDestinationContent in a titled border padded by DESTINATION_PANEL_OFFSET on all
     * four sides, so a subclass can replace only the content and keep the frame.
     */
    protected JPanel buildDestinationPanel() {
        JPanel jDestinationPanel = new JPanel(new BorderLayout());
        jDestinationPanel.setBorder(new CompoundBorder(
                new TitledBorder(ActionMessages.PANEL_CHOOSE_DESTINATION), new EmptyBorder(DESTINATION_PANEL_OFFSET,
                DESTINATION_PANEL_OFFSET, DESTINATION_PANEL_OFFSET, DESTINATION_PANEL_OFFSET)));

        jDestinationPanel.add(buildDestinationContent());
        return jDestinationPanel;
    }

    protected JPanel buildDestinationContent() {
        return new JPanel();
    }

    protected JPanel buildSettingsAndActionsPanel() {
        JPanel result = new JPanel(new BorderLayout());
        result.add(buildActionPanel(), BorderLayout.SOUTH);
        JPanel jSettings = buildSettingPanel();
        // buildSettingPanel returns null by default, and then only the button row is added.
        if (jSettings != null)
            result.add(jSettings);
        return result;
    }

    protected JPanel buildSettingPanel() {
        return null;
    }

    protected JPanel buildActionPanel() {
        okButton = new JButton(getOkActionName());
        okButton.addActionListener(e -> okClick());
        JPanel jOkPanel = new JPanel(new BorderLayout());
        jOkPanel.setBorder(new EmptyBorder(ACTION_BUTTONS_OFFSET, ACTION_BUTTONS_OFFSET, ACTION_BUTTONS_OFFSET,
                ACTION_BUTTONS_OFFSET));
        jOkPanel.add(okButton);

        JButton jCancel = new JButton(ActionMessages.BUTTON_CANCEL);
        jCancel.addActionListener(e -> cancelClick());

        JPanel jCancelPanel = new JPanel(new BorderLayout());
        jCancelPanel.setBorder(new EmptyBorder(ACTION_BUTTONS_OFFSET, ACTION_BUTTONS_OFFSET, ACTION_BUTTONS_OFFSET,
                ACTION_BUTTONS_OFFSET));
        jCancelPanel.add(jCancel);

        // Cancel sits east of OK, the pair is pushed to the right edge, and the help button takes
        // the left.
        JPanel tmpActionPanel = new JPanel(new BorderLayout());
        tmpActionPanel.add(jCancelPanel, BorderLayout.EAST);
        tmpActionPanel.add(jOkPanel);

        JPanel jActionPanel = new JPanel(new BorderLayout());
        jActionPanel.add(tmpActionPanel, BorderLayout.EAST);

        JPanel actionManager = new JPanel(new BorderLayout());
        actionManager.add(buildHelpPanel(), BorderLayout.WEST);
        actionManager.add(jActionPanel);

        return actionManager;
    }

    /**
     * Only hides the dialog without disposing it, so a later setVisible(true) shows the same built
     * components again.
     */
    protected void cancelClick() {
        setVisible(false);
    }

    protected String getHelpUrl() {
        return "http://community.example";
    }

    public String getOkActionName() {
        return okActionName;
    }

    public void setOkActionName(String okActionName) {
        this.okActionName = okActionName;
        // Before the UI exists only the field changes, and buildActionPanel uses the new text when
        // it creates the button.
        if (okButton != null) {
            okButton.setText(okActionName);
        }
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            // The UI is built and centred before the superclass call shows the dialog, so the
            // components are already in place when it appears.
            buildUI();
            UISupport.centerDialog(this);
        }
        super.setVisible(b);
    }
}
