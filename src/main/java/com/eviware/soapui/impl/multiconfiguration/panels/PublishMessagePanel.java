/*
 * Builds the Swing editor for a multi-configuration step's message. A collapsible parameter table
 * sits on top, using a REST or Kafka table model picked by the step's active type. Under it are a
 * "Data" header and a JSON syntax editor, with a Beautify button above the editor and a Get Data
 * button below it. Building the editor comes first, because the header, button panels and key
 * bindings all use the editor and its beautify action. Text is loaded from the step once the
 * layout exists, updateMessage reloads it, and release detaches the focus handlers and the
 * document listener.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import com.eviware.soapui.config.MultiConfigurationStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationStepView;
import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaCommonStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaInterfaceUpdateListener;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaMetadataParameter;
import com.eviware.soapui.impl.multiconfiguration.kafka.publish.KafkaPublishTools;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters.KafkaMetadataTable;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters.KafkaMetadataTableModel;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish.CollapsableMessagePanel;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish.EventDrivenParamsTablePanel;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish.KafkaFormatJsonAction;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish.MouseFocusHandler;
import com.eviware.soapui.impl.multiconfiguration.panels.parameters.BaseMetadataTable;
import com.eviware.soapui.impl.multiconfiguration.panels.parameters.BaseMetadataTableModel;
import com.eviware.soapui.impl.multiconfiguration.panels.rest.RestMetadataTable;
import com.eviware.soapui.impl.multiconfiguration.panels.rest.RestMetadataTableModel;
import com.eviware.soapui.impl.multiconfiguration.rest.RestMultiConfigurationTestStep;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.propertyexpansion.GetDataWizard;
import com.eviware.soapui.support.propertyexpansion.PropertyExpansionUI;
import com.eviware.soapui.support.propertyexpansion.RSyntaxTextAreaPropertyExpansionTarget;
import com.eviware.soapui.support.xml.SyntaxEditorUtil;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * Acts as a Kafka interface update listener through updateMessage, and as a Releasable whose
 * release must run when the panel is discarded so the listeners it registered are detached.
 */
public class PublishMessagePanel extends JPanel implements KafkaInterfaceUpdateListener, Releasable {

    /**
     * Public title text shown in the header label above the editor.
     */
    public static final String DATA_SECTION_TITLE = "Data";
    private static final String beautifyLabel = "Beautify";
    private static final String getDataLabel = "Get Data";

    private final ProMultiConfigurationTestStep testStep;
    /**
     * Assigned inside createParametersPanel during initLayout, so getParameters works only once
     * construction has finished.
     */
    private BaseMetadataTableModel metadataTableModel;

    private JPanel editorPanel;
    private MouseFocusHandler editorFocusHandler;

    private JButton beautifyButton;
    private RSyntaxTextArea messageEditor;
    private MouseFocusHandler messageFocusHandler;
    private KafkaFormatJsonAction beautifyAction;
    /**
     * Created in the constructor before initLayout, because createMessageEditor registers it on
     * the editor's document.
     */
    private MetadataDocumentListener documentListener;

    private RSyntaxTextAreaPropertyExpansionTarget propertyExpansionTarget;

    private EventDrivenParamsTablePanel paramsTablePanel;

    private JPanel headerPanel;
    private MouseFocusHandler headerFocusHandler;

    public PublishMessagePanel(ProMultiConfigurationTestStep testStep) {
        this.testStep = testStep;
        // This must run before initLayout, otherwise createMessageEditor would register a null
        // listener.
        this.documentListener = new MetadataDocumentListener();
        initLayout();
        // The message is loaded only after the layout exists, since setMessage writes into
        // messageEditor, which initLayout creates.
        updateMessageFromTestStep(this.testStep);
        // setText can leave the caret away from the start, so it is moved to 0 to open the view at
        // the first character.
        messageEditor.setCaretPosition(0);
    }

    private JPanel createHeaderPanel() {
        // The panel is cached, so a second call returns the same instance without building another
        // focus handler.
        if (headerPanel != null) {
            return headerPanel;
        }
        JPanel panel = new JPanel(new BorderLayout());
        // Keeps whatever width the layout computes but fixes the header height at 30 pixels.
        panel.setPreferredSize(new Dimension(panel.getPreferredSize().width, 30));
        panel.setBackground(GlobalStyles.Table.HEADER_BACKGROUND_COLOR);

        Border leftPadding = BorderFactory.createEmptyBorder(0, 12, 0, 0);
        // A one-pixel bottom rule in the border colour is combined with a 12-pixel left inset, so
        // the label does not touch the edge.
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
                GlobalStyles.Borders.DEFAULT_COLOR), leftPadding));
        JLabel label = LabelFactory.createControlHeader(DATA_SECTION_TITLE);
        label.setForeground(GlobalStyles.KafkaMessagePanel.MESSAGE_TITLE_COLOR);
        label.setVerticalAlignment(SwingConstants.CENTER);
        panel.add(label, BorderLayout.WEST);
        // Relies on messageEditor already existing, which holds because initLayout calls
        // createMessageEditor before this panel is built.
        headerFocusHandler = new MouseFocusHandler(panel, Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR),
                messageEditor);
        headerPanel = panel;
        return headerPanel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, GlobalStyles.Gap.HALF, 0));

        // beautifyAction must already exist; it is created in createMessageEditor, which runs
        // first in initLayout.
        beautifyButton = ButtonFactory.createDesktopWhiteButton(beautifyAction);
        panel.add(beautifyButton, BorderLayout.EAST);
        return panel;
    }

    private void createMessageEditor() {
        messageEditor = SyntaxEditorUtil.createDefaultJsonSyntaxTextArea();
        messageEditor.setBorder(BorderFactory.createEmptyBorder());

        SyntaxEditorUtil.applyThemeColors(messageEditor);

        beautifyAction = new KafkaFormatJsonAction(beautifyLabel, messageEditor, false);
        // The same label string also serves as the key that links the input map and the action map
        // in installActions.
        beautifyAction.putValue(Action.NAME, beautifyLabel);

        // From here on, every edit to the editor text, including setMessage calls, reaches
        // documentListener.
        messageEditor.getDocument().addDocumentListener(documentListener);
        PropertyExpansionUI.addGetDataMenuItem(messageEditor, testStep);

        messageFocusHandler = new MouseFocusHandler(messageEditor, Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR),
                messageEditor);
    }

    private void installActions() {
        // The popup menu gets Beautify at index 0 and a separator at index 1, ahead of its
        // existing items, and another separator is appended at the end.
        messageEditor.getPopupMenu().insert(beautifyAction, 0);
        messageEditor.getPopupMenu().insert(new JPopupMenu.Separator(), 1);
        messageEditor.getPopupMenu().addSeparator();
        // The Beautify shortcut is Shift+Meta+F on macOS and Alt+F elsewhere; both map to the
        // label key, which the action map resolves below.
        if (UISupport.isMac()) {
            messageEditor.getInputMap().put(KeyStroke.getKeyStroke("shift meta F"), beautifyLabel);
        } else {
            messageEditor.getInputMap().put(KeyStroke.getKeyStroke("alt F"), beautifyLabel);
        }
        messageEditor.getActionMap().put(beautifyLabel, beautifyAction);
    }

    private void initLayout() {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setBorder(
                BorderFactory.createEmptyBorder(GlobalStyles.Gap.BASE_AND_HALF, GlobalStyles.Gap.BASE_AND_HALF,
                        GlobalStyles.Gap.BASE_AND_HALF, GlobalStyles.Gap.BASE_AND_HALF));

        // This must come first, because createHeaderPanel, createButtonPanel,
        // createGetDataButtonPanel and installActions all read messageEditor or beautifyAction.
        createMessageEditor();

        JPanel layoutPanel = new JPanel(new BorderLayout());
        Border border = BorderFactory.createLineBorder(GlobalStyles.Borders.DEFAULT_COLOR, 1);
        Border padding = BorderFactory.createEmptyBorder(GlobalStyles.Gap.BASE, GlobalStyles.Gap.BASE,
                GlobalStyles.Gap.BASE, GlobalStyles.Gap.BASE);

        // Only the line border goes on the outer panel and the inner padding goes on editorPanel,
        // so the parameter table and header span the full inner width while the editor is inset.
        layoutPanel.setBorder(border);

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
        // Parameters go above the header, so the "Data" title sits directly over the editor.
        northPanel.add(createParametersPanel());
        northPanel.add(createHeaderPanel());

        editorPanel = new JPanel();
        editorPanel.setLayout(new BoxLayout(editorPanel, BoxLayout.Y_AXIS));
        editorPanel.setBorder(padding);
        editorPanel.add(createButtonPanel());
        editorPanel.add(messageEditor);
        editorPanel.add(createGetDataButtonPanel());

        editorFocusHandler = new MouseFocusHandler(editorPanel, Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR),
                messageEditor);

        layoutPanel.add(northPanel, BorderLayout.NORTH);
        layoutPanel.add(editorPanel, BorderLayout.CENTER);
        this.add(layoutPanel);
        // This needs the editor and beautify action, which exist by this point.
        installActions();
    }

    private Component createParametersPanel() {
        // The step's config must hold a MultiConfigurationStepConfig; only the Kafka branch below
        // reads from it.
        MultiConfigurationStepConfig stepConfig = (MultiConfigurationStepConfig) ((TestStepConfig) testStep.getConfig())
                .getConfig();
        final BaseMetadataTable metadataTable;
        // A REST active type uses the step's params holder and casts the step to
        // RestMultiConfigurationTestStep; any other type reads the Kafka publish metadata and
        // casts the step to KafkaCommonStep.
        if (testStep.getActiveStepType() == MultiConfigurationStepView.REST) {
            metadataTableModel = new RestMetadataTableModel(((RestMultiConfigurationTestStep) testStep).getParamsHolder(), true);
            metadataTable = new RestMetadataTable(metadataTableModel);
        } else {
            List<KafkaMetadataParameter> metadataParameters = KafkaPublishTools
                    .getMetadataParameters(stepConfig.getKafkaPublishStep());
            metadataTableModel = new KafkaMetadataTableModel(metadataParameters, (KafkaCommonStep) testStep, true);
            metadataTable = new KafkaMetadataTable(metadataTableModel);
        }
        // The panel is built before the focus listener, since that listener checks focus targets
        // against paramsTablePanel.
        paramsTablePanel = new EventDrivenParamsTablePanel(metadataTable, testStep);

        // Clear the table selection once focus moves outside the table and its panel
        metadataTable.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                Component opposite = e.getOppositeComponent();
                // A null opposite component, such as when focus leaves the window, keeps the
                // selection in place.
                if (opposite != null) {
                    if (!UISupport.isComponentChild(opposite, metadataTable) &&
                            !UISupport.isComponentChild(opposite, paramsTablePanel)) {
                        metadataTable.clearSelection();
                    }
                }
            }
        });

        // The table panel is wrapped in a collapsible container before being placed at the top of
        // the layout.
        return new CollapsableMessagePanel(paramsTablePanel);
    }

    private JPanel createGetDataButtonPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // Kept in a field so the Get Data action, which runs later, inserts into this editor for
        // this step.
        propertyExpansionTarget = new RSyntaxTextAreaPropertyExpansionTarget(messageEditor, testStep);

        Action getDataAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new wizard is built on each click from the target's context model item and the
                // application settings.
                GetDataWizard wizard = new GetDataWizard(propertyExpansionTarget.getContextModelItem(),
                        propertyExpansionTarget, ApplicationEnvironment.getSettings());
                wizard.setVisible(true);
            }
        };
        getDataAction.putValue(AbstractAction.NAME, getDataLabel);
        panel.add(ButtonFactory.createDesktopWhiteButton(getDataAction), BorderLayout.EAST);
        return panel;
    }

    /**
     * The listener is rebound to the given step before setText, so the document change that
     * setText fires is seen with that step already set. The testStep field itself is not replaced.
     */
    public void updateMessageFromTestStep(ProMultiConfigurationTestStep testStep) {
        documentListener.setMultiConfigurationTestStep(testStep);
        setMessage(testStep.getMessageContent());
    }

    public String getMessage() {
        return messageEditor.getText();
    }

    public void setMessage(String messageContent) {
        messageEditor.setText(messageContent);
    }

    /**
     * Reads from whichever model createParametersPanel chose, either REST or Kafka.
     */
    public List<KafkaMetadataParameter> getParameters() {
        return metadataTableModel.getMetadataParameters();
    }

    @Override
    public void updateMessage() {
        // Does nothing while the editor is null, and reloads from the step given at construction
        // rather than from one passed in.
        if (messageEditor != null) {
            setMessage(testStep.getMessageContent());
        }
    }

    @Override
    public void release() {
        // Each handler is released and then nulled, so calling release a second time skips it.
        if (headerFocusHandler != null) {
            headerFocusHandler.release();
            headerFocusHandler = null;
        }
        if (editorFocusHandler != null) {
            editorFocusHandler.release();
            editorFocusHandler = null;
        }
        if (messageFocusHandler != null) {
            messageFocusHandler.release();
            messageFocusHandler = null;
        }
        if (documentListener != null) {
            // The listener is unbound from the step before being detached from the document, and
            // it is detached only if the editor was ever created.
            documentListener.setMultiConfigurationTestStep(null);
            if (messageEditor != null) {
                messageEditor.getDocument().removeDocumentListener(documentListener);
            }
            documentListener = null;
        }
    }
}
