/*
 * Builds the header panel of a multi-configuration test step. It lays out a three-column grid of
 * label and value pairs for protocol, endpoint, authorization profile, operation and resource,
 * with the connect and gear buttons below. The constructor first creates and lays out the
 * components, then binds listeners: the endpoint editor's document feeds the endpoints model, and
 * a project listener reacts to environment switches. It then applies the initial environment
 * state. Callers update the operation and channel text through TopPanelHandler, restyle the
 * connect button through updateConnectButtonState, and must call release to unregister every
 * listener.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.top;

import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationStepView;
import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.impl.multiconfiguration.panels.MultiConfigurationStyle;
import com.eviware.soapui.impl.support.EndpointsComboBoxModelPro;
import com.eviware.soapui.impl.support.components.RoundButton;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.support.ProjectListenerAdapter;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.support.EditorType;
import com.eviware.soapui.ui.support.ModelItemHeaderDesktopPanel;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.RoundedCornerBorder;
import com.welvitro.ready.util.RoundedCornerBorderContainer;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.FontFactory;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class TopPanel extends JPanel implements TopPanelHandler, Releasable {
   private static final String ENDPOINT_COMBO_BOX_NAME = "EndPointComboBox";
   private static final String DISCONNECT_LABEL = "Disconnect";
   private static final String CONNECT_LABEL = "Connect";

   public static final String PROTOCOL = "Protocol";
   public static final String ENDPOINT = "Endpoint";
   public static final String AUTHORIZATION_PROFILE = "Authorization Profile";
   public static final String OPERATION = "Operation";

   private WsdlProject project;
   private ProMultiConfigurationTestStep testStep;

   private JLabel protocolLabel;
   private JLabel protocolValueLabel;
   private JComponent endpointPanel;
   private JLabel endpointLabel;
   private JComboBox endpointComboBox;
   private EndpointsComboBoxModelPro endpointsModel;
   private JLabel authorizationLabel;
   private AuthorizationPanel authorizationPanel;
   private JLabel operationLabel;
   private JLabel operationValueLabel;
   private JLabel resourceTypeLabel;
   private JLabel resourceContentLabel;
   private JPanel buttonPanel;
   private RoundButton connectButton;
   private Button gearButton;
   private ProjectListenerAdapter projectListener;
   private PropertyChangeListener propertyListener;
   private EditorType editorType;
   private AbstractAction connectAction;
   private AbstractAction gearAction;
   /**
    * Last state passed to updateConnectButtonState, written on the event thread.
    * setConnectButtonEnabled restyles the button using this value.
    */
   private boolean connected;

   public TopPanel(ProMultiConfigurationTestStep testStep, AbstractAction connectAction, AbstractAction gearAction
         , PropertyChangeListener propertyListener, EditorType editorType) {
      this.testStep = testStep;
      this.connectAction = connectAction;
      this.gearAction = gearAction;
      this.propertyListener = propertyListener;
      this.editorType = editorType;

      // Order matters: bindListeners reads endpointComboBox and endpointsModel, which initLayout
      // creates. updateEnvironmentState needs the project field, which bindListeners assigns.
      initLayout();
      bindListeners();

      updateEnvironmentState(endpointComboBox, project);
   }

   private void initLayout() {
      createRows();
      layoutComponents();
   }

   private void createRows() {
      createProtocolFields();
      createEndpointFields();
      createAuthorizationFields();
      createOperationFields();
      createResourceFields();
      createButtons();
   }

   private void createProtocolFields() {
      protocolLabel = createLabel(PROTOCOL);
      // Snapshot of the step's operation name. Later changes arrive through setOperation.
      protocolValueLabel = createValueLabel(testStep.getProtocolName());
   }

   private void createEndpointFields() {
      endpointsModel = new EndpointsComboBoxModelPro(testStep);

      endpointLabel = createLabel(ENDPOINT, GlobalStyles.Common.ENABLED_TEXT_COLOR);
      endpointComboBox = ComboBoxFactory.createComboBox(ENDPOINT_COMBO_BOX_NAME, endpointsModel);
      // Editable so the user can type an endpoint. bindListeners passes the editor's text document
      // to the model.
      endpointComboBox.setEditable(true);
      endpointComboBox.setOpaque(true);

      UISupport.addTooltipListener(endpointComboBox, null);

      // The combo box is wrapped in a GridLayout panel so that it stretches to fill its grid cell.
      endpointPanel = new JPanel(new GridLayout());
      endpointPanel.add(endpointComboBox);
   }

   private void createAuthorizationFields() {
      authorizationLabel = createLabel(AUTHORIZATION_PROFILE, GlobalStyles.Common.ENABLED_TEXT_COLOR);
      authorizationPanel = new AuthorizationPanel(testStep);
   }

   private void createOperationFields() {
      operationLabel = createLabel(OPERATION);
      operationValueLabel = createValueLabel(testStep.getOperationName());
   }

   private void createResourceFields() {
      resourceTypeLabel = createLabel(testStep.getResourceType().getLabel());
      resourceContentLabel = createValueLabel(testStep.getResourceContent());
   }

   private void createButtons() {
      // Two columns with a 4px gap and no outer insets. The single row fills the height, so both
      // buttons share one height.
      buttonPanel = new JPanel(new MigLayout("", "0[]4[]0", "0[fill]0"));

      connectButton = new RoundButton(GlobalStyles.defaultBorderArc());
      connectButton.setMinimumSize(new Dimension(89, 28));
      connectButton.setAction(connectAction);
      buttonPanel.add(connectButton);

      gearButton = ButtonFactory.createDesktopWhiteButton(gearAction)
            .withIcon(MultiConfigurationStyle.GEAR_ICON).withSize(new Dimension(146, 28))
            .withFont(FontFactory.createRegular());
      // The gear action is unavailable in the REST view, so its button starts disabled there.
      if (testStep.getActiveStepType() == MultiConfigurationStepView.REST) {
         gearButton.setEnabled(false);
      }
      buttonPanel.add(gearButton);
   }

   private JLabel createLabel(String labelText) {
      return createLabel(labelText, GlobalStyles.Fonts.LIGHT_COLOR);
   }

   private JLabel createLabel(String labelText, Color color) {
      JLabel label = new JLabel(labelText);
      label.setFont(GlobalStyles.Fonts.createRegular(12));
      label.setForeground(color);
      return label;
   }

   /**
    * Used for the read-only values. Each gets 8px of horizontal padding and a minimum size of
    * 83x26, and wrapInBorderContainer puts it on the same disabled background.
    */
   private JLabel createValueLabel(String valueText) {
      JLabel label = new JLabel(valueText);
      label.setFont(GlobalStyles.Fonts.createRegular(12));
      label.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
      label.setName("method");
      label.setBackground(GlobalStyles.Common.BACKGROUND_DISABLED_COLOR);
      label.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
      label.setMinimumSize(new Dimension(83, 26));
      return label;
   }

   private void layoutComponents() {
      // Three columns with 4px gaps, where only the middle (endpoint/resource) column grows. Rows
      // 0–1 hold the first label/value pair and rows 2–3 the second, with a 12px gap between the
      // pairs.
      setLayout(new MigLayout(
            "",
            "0[fill]4[grow,fill,push]4[fill]0",
            "0[grow]4[grow]12[grow]4[grow]4"));

      // The toolbar background colour is applied only in the test step editor. Other editor types
      // keep the default panel background.
      if (editorType == EditorType.TestStep) {
         setBackground(ModelItemHeaderDesktopPanel.TEST_STEP_TOOLBAR_BACKGROUND_COLOR);
      }

      add(protocolLabel, cellConstraints(0, 0));
      add(wrapInBorderContainer(protocolValueLabel), cellConstraints(0, 1));

      add(endpointLabel, cellConstraints(1, 0));
      add(endpointPanel, cellConstraints(1, 1));

      add(authorizationLabel, cellConstraints(2, 0));
      add(authorizationPanel, cellConstraints(2, 1));

      add(operationLabel, cellConstraints(0, 2));
      add(wrapInBorderContainer(operationValueLabel), cellConstraints(0, 3));

      add(resourceTypeLabel, cellConstraints(1, 2));
      add(wrapInBorderContainer(resourceContentLabel), cellConstraints(1, 3));

      // Cell (2, 2) stays empty, so the buttons sit in the value row under the authorization
      // column.
      add(buttonPanel, cellConstraints(2, 3));
   }

   private void bindListeners() {
      // Assumes the combo editor's component is a text component. The model then tracks typed text
      // directly rather than waiting for a committed selection.
      Document document = ((JTextComponent) endpointComboBox.getEditor().getEditorComponent()).getDocument();
      endpointsModel.listenToChangesIn(document);

      endpointComboBox.addPropertyChangeListener(propertyListener);

      // The project is captured once so that release removes the listener from the same project it
      // was added to.
      project = testStep.getProject();
      projectListener = new ProjectListenerAdapter() {
         @Override
         public void environmentSwitched(Environment environment) {
            // On an environment switch the endpoint list is refreshed first. The endpoint's
            // enabled state is then re-evaluated and the authorization combo repainted, so all
            // three reflect the new environment.
            endpointsModel.refresh();

            updateEnvironmentState(endpointComboBox, project);

            if (authorizationPanel != null) {
               authorizationPanel.updateCombobox();
            }
         }
      };
      project.addProjectListener(projectListener);

      applyEndpointBorder();
   }

   private void applyEndpointBorder() {
      RoundedCornerBorder border = new RoundedCornerBorder(GlobalStyles.Borders.ENABLED_COLOR, GlobalStyles.defaultBorderArc());
      endpointComboBox.setBorder(new CompoundBorder(border, BorderFactory.createEmptyBorder(0, 8, 0, 0)));
   }

   private RoundedCornerBorderContainer wrapInBorderContainer(JLabel label) {
      return new RoundedCornerBorderContainer(label, GlobalStyles.Common.BACKGROUND_DISABLED_COLOR, GlobalStyles.defaultBorderArc());
   }

   private String cellConstraints(int column, int row) {
      return String.format("cell %d %d", column, row);
   }

   public EndpointsComboBoxModelPro getEndpointsModel() {
      return endpointsModel;
   }

   /**
    * In environment mode the endpoint is controlled by the environment. The combo is disabled and
    * its label greyed; otherwise the combo is enabled and the label uses the normal text colour.
    */
   private void updateEnvironmentState(JComboBox<?> endpointComboBox, WsdlProject project) {
      boolean enabled = !project.isEnvironmentMode();
      endpointLabel.setForeground(enabled ? GlobalStyles.Common.ENABLED_TEXT_COLOR : GlobalStyles.Fonts.LIGHT_COLOR);
      endpointComboBox.setEnabled(enabled);

      applyEndpointBorder();
   }

   /**
    * Deferred to the event thread with invokeLater, so it may be called from any thread. When the
    * button is disabled it turns grey, loses its highlight and reads "Disconnect" whatever the
    * flag says. When enabled it is styled as connected ("Disconnect") or disconnected ("Connect",
    * with a highlight colour).
    */
   public void updateConnectButtonState(boolean connected) {
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            TopPanel.this.connected = connected;
            if (!connectButton.isEnabled()) {
               connectButton.setBackground(GlobalStyles.ReadyApiStyles.Colors.DISABLED_BUTTON);
               connectButton.setHighlightBackgroundColor(null);
               connectButton.setText(DISCONNECT_LABEL);
            } else {
               if (connected) {
                  connectButton.setForeground(Color.WHITE);
                  connectButton.setBackground(MultiConfigurationStyle.CONNECTION_BUTTON_CONNECTED_BACKGROUND);
                  connectButton.setHighlightBackgroundColor(null);
                  connectButton.setText(DISCONNECT_LABEL);
               } else {
                  connectButton.setForeground(Color.WHITE);
                  connectButton.setBackground(MultiConfigurationStyle.CONNECTION_BUTTON_DISCONNECTED_BACKGROUND);
                  connectButton.setHighlightBackgroundColor(GlobalStyles.ReadyApiStyles.Colors.EDITOR_RUN_BUTTON_HIGHLIGHTED_COLOR);
                  connectButton.setText(CONNECT_LABEL);
               }
            }
         }
      });
   }

   /**
    * The project listener field is cleared after removal, so a second call skips that step. The
    * authorization panel and endpoint property listener are released again on every call.
    */
   @Override
   public void release() {
      if (authorizationPanel != null) {
         authorizationPanel.release();
      }

      if (projectListener != null) {
         project.removeProjectListener(projectListener);
         projectListener = null;
      }

      if (propertyListener != null) {
         endpointComboBox.removePropertyChangeListener(propertyListener);
      }
   }

   @Override
   public void setOperation(String operationName) {
      // Null guards cover calls made before the labels exist.
      if (operationValueLabel != null) {
         operationValueLabel.setText(operationName);
      }
   }

   @Override
   public void setChannel(String route) {
      if (resourceContentLabel != null) {
         resourceContentLabel.setText(route);
      }
   }

   public RoundButton getConnectButton() {
      return connectButton;
   }

   public boolean isConnected() {
      return connected;
   }

   /**
    * The enabled flag changes immediately, while the restyle runs later on the event thread with
    * the last known connected state.
    */
   public void setConnectButtonEnabled(boolean enabled) {
      connectButton.setEnabled(enabled);

      updateConnectButtonState(connected);
   }
}
