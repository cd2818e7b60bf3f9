/*
 * Collects a name and a URL for a remote VirtServer connection in a dialog built on BaseDialog.
 * buildMessagePanel stacks the header over the form whose two text fields buildContent creates,
 * and buildBottomButtonsPanel adds OK beside the base class's cancel button. Pressing OK copies
 * both field texts, sets okClick and disposes the dialog, after which callers check isOkClick
 * before reading getServerName and getServerHost. Until OK is pressed, both getters return null
 * and isOkClick returns false.
 */
package com.welvitro.servicev.controller.virt.dialog;

import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.common.GridBagConstraintsHelper;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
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
   private static final String SERVER_URL_HINT_TEXT = "Enter the complete server URL (e.g. https://myserver.com:9090)";
   private static final String OK_BUTTON_TEXT = "OK";
   private static final Color HEADER_COLOR = GlobalColors.RIVER_MOTHER_OF_PEARL;
   private static final Color HEADER_SEPARATOR_LINE_COLOR = GlobalColors.GRAY_HARBOR;
   private static final Color CONTENT_SEPARATOR_LINE_COLOR = GlobalColors.WET_ASPHALT;
   private static final int EDIT_FIELD_HEIGHT = 24;
   private static final Color EDIT_FIELD_BORDER_COLOR = GlobalColors.WET_ASPHALT;
   private static final Color EDIT_FIELD_BORDER_COLOR_ACTIVE = GlobalColors.DARK_AQUAMARINE;
   private static final int BORDER_GAP = 10;
   private static final int SEPARATE_LINE_THICK = 1;
   private static final int DEFAULT_DIALOG_WIDTH = 520;
   private static final int DEFAULT_DIALOG_HEIGHT = 200;

   /**
    * Only onOk sets this to true, so closing the dialog any other way leaves it false and the two
    * strings below null.
    */
   private boolean okClick = false;
   private String serverName;
   private String serverHost;
   private TextField serverNameTextField;
   private TextField serverUrlTextField;

   public CreateVirtServerDialog() {
      super(DIALOG_TITLE);
      setSize(new Dimension(DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT));
   }

   /**
    * Draws a 1-pixel line of the given colour along the bottom edge only, outside a 10-pixel empty
    * padding on all sides. Header and content both use it, so each section ends with a separator
    * line.
    */
   private Border createCompoundBorder(Color gray) {
      Border borderEmpty = BorderFactory.createEmptyBorder(BORDER_GAP, BORDER_GAP, BORDER_GAP, BORDER_GAP);
      return BorderFactory.createCompoundBorder(BorderFactory
            .createMatteBorder(0, 0, SEPARATE_LINE_THICK, 0, gray), borderEmpty);
   }

   @Override
   protected JPanel buildHeaderPanel() {
      JPanel headerPanel = new JPanel(new BorderLayout());
      headerPanel.setOpaque(true);
      headerPanel.setBackground(HEADER_COLOR);
      headerPanel.add(new JLabel(DESCRIPTION), BorderLayout.WEST);

      headerPanel.setBorder(createCompoundBorder(HEADER_SEPARATOR_LINE_COLOR));
      return headerPanel;
   }

   /**
    * The hint and the tooltip show the same text. The preferred width of 0 means the field asks
    * for no width of its own, leaving its width to the grid layout, while its height is fixed at
    * 24 pixels.
    */
   private static TextField buildTextField(String hintText) {
      TextField field = TextFieldFactory.createTextField().withHint(hintText);
      field.setToolTipText(hintText);
      field.setBorderColor(EDIT_FIELD_BORDER_COLOR);
      field.setBorderActiveColor(EDIT_FIELD_BORDER_COLOR_ACTIVE);
      field.setPreferredSize(new Dimension(0, EDIT_FIELD_HEIGHT));

      return field;
   }

   @Override
   protected JPanel buildContent() {
      // Builds two rows of label and field. The label column has weight 0 and the field column
      // weight 1, so any extra width goes to the fields.
      JPanel groupsFieldsPanel = new JPanel(new GridBagLayout());

      // One helper is reused for every cell, so the weights and right offset are set again at each
      // step: 10 pixels after each label, 0 after each field.
      GridBagConstraintsHelper gridBagConstraintsHelper = new GridBagConstraintsHelper();

      gridBagConstraintsHelper.setWeights(0.0f, 0f).setRightOffset(BORDER_GAP);
      groupsFieldsPanel.add(new JLabel(SERVER_NAME_TEXT), gridBagConstraintsHelper);
      serverNameTextField = buildTextField(SERVER_NAME_HINT_TEXT);
      gridBagConstraintsHelper.nextCell().setWeights(1.0f, 0f).setRightOffset(0);
      groupsFieldsPanel.add(serverNameTextField, gridBagConstraintsHelper);
      gridBagConstraintsHelper.insertEmptyRow(groupsFieldsPanel, BORDER_GAP);

      JLabel serverUrlLabel = new JLabel(SERVER_URL_TEXT);
      gridBagConstraintsHelper.nextRow().setWeights(0.0f, 0f).setRightOffset(BORDER_GAP);
      groupsFieldsPanel.add(serverUrlLabel, gridBagConstraintsHelper);
      serverUrlTextField = buildTextField(SERVER_URL_HINT_TEXT);
      gridBagConstraintsHelper.nextCell().setWeights(1.0f, 0f).setRightOffset(0);
      groupsFieldsPanel.add(serverUrlTextField, gridBagConstraintsHelper);

      JPanel contentPanel = new JPanel(new BorderLayout());
      // Placing the form at NORTH keeps it at its preferred height at the top, so any extra dialog
      // height stays empty below it.
      contentPanel.add(groupsFieldsPanel, BorderLayout.NORTH);
      contentPanel.setBorder(createCompoundBorder(CONTENT_SEPARATOR_LINE_COLOR));
      return contentPanel;
   }

   @Override
   protected JPanel buildMessagePanel() {
      JPanel messagePanel = new JPanel(new BorderLayout());

      // Calls the two builders directly, so each call to this method makes new text fields and
      // replaces the references that onOk reads.
      messagePanel.add(buildHeaderPanel(), BorderLayout.NORTH);
      messagePanel.add(buildContent());

      return messagePanel;
   }

   private void onOk() {
      // Copies the texts as they are when OK is pressed. They are stored without any check, so
      // they may be empty.
      this.serverName = serverNameTextField.getText();
      this.serverHost = serverUrlTextField.getText();
      this.okClick = true;
      dispose();
   }

   private ActionListener buildContinueButtonActionListener() {
      return event -> onOk();
   }

   private Button buildOkButton() {
      Button okButton = ButtonFactory.createModalDialogButton(true).withText(OK_BUTTON_TEXT);
      okButton.addActionListener(buildContinueButtonActionListener());
      // Minimum, preferred and maximum sizes are all set to the same dimension, so the layout can
      // neither stretch nor shrink the button.
      okButton.setMinimumSize(GlobalStyles.BaseDialog.BASE_BUTTON_DIMENSION);
      okButton.setPreferredSize(GlobalStyles.BaseDialog.BASE_BUTTON_DIMENSION);
      okButton.setMaximumSize(GlobalStyles.BaseDialog.BASE_BUTTON_DIMENSION);

      return okButton;
   }

   @Override
   protected JPanel buildBottomButtonsPanel() {
      JPanel bottomButtonsPanel = new JPanel(new GridBagLayout());
      bottomButtonsPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_GAP, BORDER_GAP, BORDER_GAP, BORDER_GAP));
      GridBagConstraintsHelper gridBagConstraintsHelper = new GridBagConstraintsHelper();
      // An empty panel with weight 1 in the first cell takes all spare width. This pushes OK and
      // cancel to the right edge, with 10 pixels between them.
      gridBagConstraintsHelper.setWeights(1.0f, 0f);
      bottomButtonsPanel.add(new JPanel(), gridBagConstraintsHelper);
      gridBagConstraintsHelper.nextCell().setWeights(0f, 0f).setRightOffset(BORDER_GAP);
      bottomButtonsPanel.add(buildOkButton(), gridBagConstraintsHelper);
      gridBagConstraintsHelper.nextCell().setRightOffset(0);
      bottomButtonsPanel.add(buildCancelButton(), gridBagConstraintsHelper);

      return bottomButtonsPanel;
   }

   public boolean isOkClick() {
      return okClick;
   }

   public String getServerName() {
      return serverName;
   }

   public String getServerHost() {
      return serverHost;
   }
}
