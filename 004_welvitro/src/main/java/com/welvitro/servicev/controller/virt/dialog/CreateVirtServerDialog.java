/*
 * Dialog that collects a server name and a server URL for the caller. It fills the base dialog's
 * hooks with a description strip, a two-row grid of labels and fields, and a bottom row holding OK
 * and the inherited Cancel button. Only onOk copies the field texts into serverName and
 * serverHost, sets okClick and disposes the window. Callers therefore check isOkClick first: any
 * other way of closing leaves okClick false and both getters null.
 */
package com.welvitro.servicev.controller.virt.dialog;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.common.GridBagConstraintsHelper;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;
import com.welvitro.soapui.ui.dialogs.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class CreateVirtServerDialog extends BaseDialog {
    private static final String DIALOG_TITLE = "New VirtServer";
    private static final String DESCRIPTION = "Add a connection to remote VirtServer";
    private static final String SERVER_NAME_TEXT = "Server Name:";
    private static final String SERVER_NAME_HINT_TEXT = "Choose a server name";
    private static final String SERVER_URL_TEXT = "Server URL:";
    private static final String SERVER_URL_HINT_TEXT = "Enter the complete server URL (e.g. https://server.example:9090)";
    private static final String OK_BUTTON_TEXT = "OK";

    private static final int EDIT_FIELD_HEIGHT = 24;
    private static final int BORDER_GAP = 10;
    private static final int SEPARATE_LINE_THICK = 1;

    private static final int DEFAULT_DIALOG_WIDTH = 520;
    private static final int DEFAULT_DIALOG_HEIGHT = 210;

    private boolean okClick = false;
    /**
     * Raw field text captured on OK, neither trimmed nor validated, so a blank field gives an
     * empty string rather than null.
     */
    private String serverName;
    private String serverHost;
    /**
     * Assigned in buildContent and read by onOk, so the content must be built before OK can be
     * pressed.
     */
    private TextField serverNameTextField;
    private TextField serverUrlTextField;

    public CreateVirtServerDialog() {
        super(DIALOG_TITLE);
        setSize(new Dimension(DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT));
    }

    /**
     * Frames a section with a 1-pixel line on the bottom edge only. The line is outside padding of
     * BORDER_GAP (10) vertically and DOUBLE_AND_HALF horizontally, so it sits below the padding
     * and separates the section from the next one.
     */
    private Border createCompoundBorder(Color lineColor) {
        Border emptyBorder = BorderFactory.createEmptyBorder(BORDER_GAP, GlobalStyles.Gap.DOUBLE_AND_HALF, BORDER_GAP, GlobalStyles.Gap.DOUBLE_AND_HALF);
        return BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, SEPARATE_LINE_THICK, 0, lineColor), emptyBorder);
    }


    protected JPanel buildHeaderPanel() {
        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setOpaque(true);
        headerPanel.setBackground(GlobalStyles.DescriptionPanel.BACKGROUND_COLOR);
        headerPanel.add(LabelFactory.createDefaultLabel(DESCRIPTION), BorderLayout.WEST);
        headerPanel.setBorder(createCompoundBorder(GlobalStyles.DescriptionPanel.BORDER_COLOR));
        return headerPanel;
    }

    private static TextField buildTextField(String hint) {
        TextField textField = TextFieldFactory.createTextField().withHint(hint).withStyle(new VirtServerTextFieldStyle());
        textField.setToolTipText(hint);
        // Preferred width 0 leaves the width to the grid's horizontal fill and weight, while the
        // height stays pinned at 24.
        textField.setPreferredSize(new Dimension(0, EDIT_FIELD_HEIGHT));
        return textField;
    }

    protected JPanel buildContent() {
        JPanel contentPanel = new JPanel(new GridBagLayout());
        contentPanel.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);

        GridBagConstraintsHelper helper = new GridBagConstraintsHelper();
        helper.setWeights(0, 0).setRightOffset(BORDER_GAP).fillHorizontally();
        JLabel serverNameLabel = new JLabel(SERVER_NAME_TEXT);
        contentPanel.add(serverNameLabel, helper);

        serverNameTextField = buildTextField(SERVER_NAME_HINT_TEXT);
        // Labels take weight 0 with a 10-pixel gap to their right; fields take horizontal weight 1
        // and no gap, so they absorb all spare width.
        helper.nextCell().setWeights(1, 0).setRightOffset(0);
        contentPanel.add(serverNameTextField, helper);

        helper.insertEmptyRow(contentPanel, BORDER_GAP);

        JLabel serverUrlLabel = new JLabel(SERVER_URL_TEXT);
        helper.nextRow().setWeights(0, 0).setRightOffset(BORDER_GAP);
        contentPanel.add(serverUrlLabel, helper);

        serverUrlTextField = buildTextField(SERVER_URL_HINT_TEXT);
        helper.nextCell().setWeights(1, 0).setRightOffset(0);
        contentPanel.add(serverUrlTextField, helper);

        JPanel wrapperPanel = new JPanel(new BorderLayout());
        wrapperPanel.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);
        // At NORTH the grid keeps its preferred height at the top, and any extra dialog height
        // stays empty below it.
        wrapperPanel.add(contentPanel, BorderLayout.NORTH);
        wrapperPanel.setBorder(createCompoundBorder(GlobalStyles.Borders.DEFAULT_COLOR));
        return wrapperPanel;
    }

    @Override
    protected JPanel buildMessagePanel() {
        JPanel messagePanel = new JPanel(new BorderLayout());
        messagePanel.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);
        messagePanel.add(buildHeaderPanel(), BorderLayout.NORTH);
        // Added without a constraint, the form lands in CENTER and takes the height the header
        // leaves.
        messagePanel.add(buildContent());
        return messagePanel;
    }

    /**
     * Reads both fields before marking the dialog accepted and disposing it.
     */
    private void onOk() {
        this.serverName = serverNameTextField.getText();
        this.serverHost = serverUrlTextField.getText();
        okClick = true;
        this.dispose();
    }


    private ActionListener buildContinueButtonActionListener() {
        return event -> onOk();
    }

    private Button buildOkButton() {
        Button continueButton = ButtonFactory.createModalDialogButton(true).withText(OK_BUTTON_TEXT);
        continueButton.addActionListener(buildContinueButtonActionListener());
        // Minimum, preferred and maximum are all the same, so the layout can neither stretch nor
        // shrink the button.
        continueButton.setMinimumSize(GlobalStyles.BaseDialog.BASE_BUTTON_DIMENSION);
        continueButton.setPreferredSize(GlobalStyles.BaseDialog.BASE_BUTTON_DIMENSION);
        continueButton.setMaximumSize(GlobalStyles.BaseDialog.BASE_BUTTON_DIMENSION);
        return continueButton;
    }


    @Override
    protected JPanel buildBottomButtonsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);
        panel.setBorder(BorderFactory.createEmptyBorder(GlobalStyles.Gap.BASE_AND_HALF, GlobalStyles.Gap.DOUBLE_AND_HALF,
                GlobalStyles.Gap.BASE_AND_HALF, GlobalStyles.Gap.DOUBLE_AND_HALF));

        GridBagConstraintsHelper helper = new GridBagConstraintsHelper();
        // The weight-1 filler cell takes all spare width, pushing OK and Cancel to the right edge.
        // OK keeps a 10-pixel gap before Cancel, whose offset is reset to 0.
        helper.setWeights(1, 0).fillHorizontally();
        JPanel glueCellBuildPanel = new JPanel();
        glueCellBuildPanel.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);
        panel.add(glueCellBuildPanel, helper);

        helper.nextCell().setWeights(0, 0).setRightOffset(BORDER_GAP);
        panel.add(buildOkButton(), helper);

        helper.nextCell().setRightOffset(0);
        panel.add(buildCancelButton(), helper);

        return panel;
    }

    public boolean isOkClick() {
        return okClick;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Holds the URL field's text, such as a full address with scheme and port as the hint
     * suggests, not only a host name.
     */
    public String getServerHost() {
        return serverHost;
    }

}
