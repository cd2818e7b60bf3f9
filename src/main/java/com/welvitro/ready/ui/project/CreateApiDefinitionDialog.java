/*
 * Shows a fixed-size dialog where the user types an API name and picks REST or Kafka, then creates
 * a matching service in the given project when OK is handled. The constructor stores the project
 * and builds the whole form once in initializeContent, and buildContent later returns that form. A
 * document listener on the name field re-evaluates the OK button on every edit. It enables the
 * button only for a non-empty name that differs from the default hint. handleOk branches on the
 * selected protocol string: REST goes through RestServiceBuilder, and Kafka adds a message driven
 * interface and selects it.
 */
package com.welvitro.ready.ui.project;

import com.eviware.soapui.impl.actions.RestServiceBuilder;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.help.HelpUrl;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.common.GridBagConstraintsHelper;
import com.welvitro.soapui.ui.components.FontFactory;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CreateApiDefinitionDialog extends SimpleDialog {
    private static final String TITLE = "Create API Definition";
    private static final String OK_BUTTON_TEXT = "Create API";
    private static final String API_NAME_LABEL_TEXT = "API name";
    private static final String API_NAME_VALUE_DEFAULT_TEXT = "My API Connection";
    private static final String PROTOCOL_LABEL_TEXT = "Protocol";
    private static final String PROTOCOL_HELP_TEXT = "Learn about protocols";
    private static final String PROTOCOL_TOOLTIP_TEXT = "If you do not see your protocol listed, try importing an API instead";
    private static final String CREATE_API_DEFINITION_COMBOBOX_NAME = "createApiDefinitionComboboxName";
    private static final int WINDOW_WIDTH = 500;
    private static final int WINDOW_HEIGHT = 290;
    private static final int MIN_ITEMS_COUNT_FOR_ENABLE_COMBOBOX = 1;
    private final WsdlProject project;
    /**
     * Filled in initializeContent. These strings must exactly match the literals that handleOk
     * compares against, or the choice creates nothing.
     */
    private final List<String> PROTOCOL_VALUES = new ArrayList<>();


    private JPanel content;

    private JLabel apiNameLabel;
    private JLabel titleLabel;

    private TextField apiNameValue;

    /**
     * Every kind of document change re-runs the OK button check, so typing, deleting and pasting
     * all update it at once.
     */
    private final DocumentListener apiNameDocumentListener = new DocumentListener() {
        @Override
        public void changedUpdate(DocumentEvent e) {
            updateOkButtonVisible();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            updateOkButtonVisible();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            updateOkButtonVisible();
        }
    };

    private JLabel protocolLabel;

    private ComboBox<?> protocolCombobox;

    public CreateApiDefinitionDialog(WsdlProject project) {
        super(TITLE, null, null, true);
        this.project = project;
        setHelpUrlObject(new HelpUrl("/apis/add.html#create", PROTOCOL_HELP_TEXT));
        // Must run after the project is stored, and buildContent returns null until this call has
        // set content.
        initializeContent();
    }

    @Override
    protected Component buildContent() {
        return content;
    }

    private boolean createRestService() {
        //Create empty REST API
        RestServiceBuilder restServiceBuilder = new RestServiceBuilder();
        // The name comes from getApiNameValueText, so an empty field would produce the default
        // name.
        restServiceBuilder.createEmptyService(project, getApiNameValueText(), true);
        return true;
    }

    private boolean createMessageDrivenService() {
        // Builds the name from the typed text and the project's existing interfaces, passing the
        // strategy that adds a number suffix when a conflict is found.
        String serviceName = ModelItemNamer.createName(getApiNameValueText(), project.getInterfaceList(),
                ModelItemNamer.NumberSuffixStrategy.SUFFIX_WHEN_CONFLICT_FOUND);
        // The cast assumes that adding an interface of type messagedrivenservice returns a
        // MessageDrivenService; any other result throws ClassCastException.
        MessageDrivenService messageDrivenService =
                (MessageDrivenService) project.addNewInterface(serviceName, "messagedrivenservice");
        UISupport.selectAndShow(messageDrivenService);
        return true;
    }

    public String getApiNameValueText() {
        String apiNameValueText = apiNameValue.getText();
        // Falls back to the default name when the field is null or empty; for example, an
        // untouched field yields My API Connection.
        return StringUtils.isNullOrEmpty(apiNameValueText) ? API_NAME_VALUE_DEFAULT_TEXT : apiNameValueText;
    }

    @Override
    protected boolean handleOk() {
        // The selected item is compared by string equality, so an unmatched selection falls
        // through to return true without creating anything.
        if ("REST".equals(protocolCombobox.getSelectedItem())) {
            return createRestService();
        } else if ("Kafka".equals(protocolCombobox.getSelectedItem())) {
            return createMessageDrivenService();
        }
        return true;
    }

    private void initializeContent() {
        // The same value is used for the preferred, minimum and maximum size. Together with
        // setResizable(false) below, this keeps the dialog at 500 by 290.
        Dimension size = new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
        content = new JPanel(new GridBagLayout());

        //Set empty spaces between panel edge and its content
        Border contentBorder = BorderFactory.createEmptyBorder(GlobalStyles.Gap.DOUBLE_AND_HALF,
                GlobalStyles.Gap.DOUBLE_AND_HALF, GlobalStyles.Gap.DOUBLE_AND_HALF, GlobalStyles.Gap.DOUBLE_AND_HALF);
        content.setBorder(contentBorder);

        titleLabel = LabelFactory.createTitle(TITLE);
        apiNameLabel = LabelFactory.createSubTitle(API_NAME_LABEL_TEXT);
        apiNameValue = TextFieldFactory.createTextField();
        apiNameValue.setFont(FontFactory.createSemibold());
        apiNameValue.setHintText(API_NAME_VALUE_DEFAULT_TEXT);
        apiNameValue.getDocument().addDocumentListener(apiNameDocumentListener);

        protocolLabel = LabelFactory.createSubTitle(PROTOCOL_LABEL_TEXT);
        PROTOCOL_VALUES.add("REST");
        PROTOCOL_VALUES.add("Kafka");
        protocolCombobox = ComboBoxFactory.createComboBox(CREATE_API_DEFINITION_COMBOBOX_NAME,
                new DefaultComboBoxModel(PROTOCOL_VALUES.toArray()));
        protocolCombobox.withXSSize();
        protocolCombobox.setToolTipText(PROTOCOL_TOOLTIP_TEXT);
        // With two protocols the size is 2, above the threshold of 1, so the box stays enabled;
        // only one item or none disables it.
        if (protocolCombobox.getModel().getSize() <= MIN_ITEMS_COUNT_FOR_ENABLE_COMBOBOX) {
            protocolCombobox.setEnabled(false);
        }

        // Rows are added top to bottom in the order title, name label, name field, protocol label,
        // protocol box, with empty rows of set gaps between them.
        GridBagConstraintsHelper gridBagConstraintsHelper = new GridBagConstraintsHelper();
        gridBagConstraintsHelper.setAnchor(GridBagConstraints.PAGE_START);

        content.add(titleLabel, gridBagConstraintsHelper);
        gridBagConstraintsHelper.insertEmptyRow(content, GlobalStyles.Gap.DOUBLE_AND_HALF);

        gridBagConstraintsHelper.nextRow();
        content.add(apiNameLabel, gridBagConstraintsHelper);
        gridBagConstraintsHelper.insertEmptyRow(content, GlobalStyles.Gap.HALF);

        gridBagConstraintsHelper.nextRow().setWeights(1f, 0f);
        content.add(apiNameValue, gridBagConstraintsHelper);
        gridBagConstraintsHelper.insertEmptyRow(content, GlobalStyles.Gap.DOUBLE_AND_HALF);

        gridBagConstraintsHelper.nextRow();
        content.add(protocolLabel, gridBagConstraintsHelper);
        gridBagConstraintsHelper.insertEmptyRow(content, GlobalStyles.Gap.HALF);

        gridBagConstraintsHelper.nextRow();
        content.add(protocolCombobox, gridBagConstraintsHelper);

        setOkButtonLabel(OK_BUTTON_TEXT);
        // Run once here so that the button starts in the right state, disabled while the field is
        // still empty, before any document event fires.
        updateOkButtonVisible();
        setResizable(false);
    }

    private void updateOkButtonVisible() {
        // Yields an empty string, and so a disabled button, if this is called before the field is
        // assigned.
        String text = apiNameValue == null ? "" : apiNameValue.getText();
        // The button is enabled only for real text other than the default name. For example,
        // Orders enables it, while an empty field or exactly My API Connection disables it.
        setOkButtonEnabled(StringUtils.hasContent(text) && !API_NAME_VALUE_DEFAULT_TEXT.equals(text));
    }
}
