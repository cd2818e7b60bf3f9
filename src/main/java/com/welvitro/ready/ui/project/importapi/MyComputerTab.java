/*
 * Builds the add-API tab that imports a definition from a local file path. getDefinitionTextField
 * lazily creates a file-hint field and listens to its text, telling tabbedComponentListener
 * whether the tab holds usable input. updateDefinitionTextField points the field's file chooser at
 * the selected Definition, and addApi checks the entered path and passes it to the inherited
 * import. Call getDefinitionTextField before the other two methods, because both read
 * definitionTextField, which starts out null.
 */
package com.welvitro.ready.ui.project.importapi;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.SilentApiImporterFacade;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.project.adding.AddDefinitionEvent;
import com.welvitro.ready.ui.project.TabbedComponentMessage;
import com.welvitro.ready.ui.project.TabbedComponentType;
import com.welvitro.ready.ui.project.definitions.Definition;
import com.welvitro.soapui.ui.components.filechooser.FileHintTextField;

import javax.swing.JComponent;
import javax.swing.text.Document;

public class MyComputerTab extends BaseImportAPITab {

    private static final String TAB_TITLE = "My Computer";
    private static final String TAB_TYPE = "myComputer";
    private static final String HELP_URL = "https://support.welvitro.com/readyapi/docs/apis/add.html#definition";
    private static final String HELP_LINK = "Learn about using definitions";
    private static final String SPECIFY_FILE_PATH_ERROR = "Please specify the file path of the definition";

    /**
     * Created on the first call to getDefinitionTextField. updateDefinitionTextField and addApi
     * use it without a null check.
     */
    private FileHintTextField definitionTextField = null;

    public MyComputerTab(WsdlProject project, Class objectToImportTo, int endpointColumnIndex) {
        super(project, objectToImportTo, endpointColumnIndex);
    }

    @Override
    protected JComponent getDefinitionTextField() {
        if (definitionTextField == null) {
            definitionTextField = buildFileHintField("Supported Definitions: " + String.join(", ", SilentApiImporterFacade.getSupportedFormatNames()), null);
        }
        // The listener runs on every text change. It reports the tab as filled only when the text
        // is non-empty and does not start with the hint prefix. So an empty field gives false, a
        // path gives true, and text that begins like the hint is treated as empty.
        definitionTextField.getTextField().getDocument().addDocumentListener(new DocumentListenerAdapter() {
            public void update(Document document) {
                String value = definitionTextField.getTextField().getText();
                tabbedComponentListener.onComponentChanged(new TabbedComponentMessage(value.length() != 0 && !value.startsWith("Supported Definitions: "), TabbedComponentType.MY_COMPUTER));
            }
        });
        return definitionTextField;
    }

    @Override
    protected void updateDefinitionTextField(Definition definition) {
        // Copies the chooser title, file type, extensions and hint from the selected definition,
        // so the browse dialog offers only files of that definition type.
        definitionTextField.setTitle(definition.getOpenDialogTitle());
        definitionTextField.setFileType(definition.getOpenDialogFileType());
        definitionTextField.setHintText("Supported Definitions:  " + definition.getSupportedDefinitions());
        definitionTextField.setExtensions(definition.getOpenDialogExtensions());
    }

    public void addApi() {
        Definition selectedDefinition = getSelectedDefinition();
        // The analytics event is tracked before validation, so it is recorded even when the path
        // is rejected below.
        Analytics.getAnalyticsManager().trackEvent(new AddDefinitionEvent(selectedDefinition.getDefinitionType().toAnalyticsType()));
        String pathToImport = definitionTextField.getText();
        // If PathUtils does not accept the input as a file path, or it is null or empty, an error
        // is shown and the method returns with the dialog still open.
        if (!PathUtils.isFilePath(pathToImport) || StringUtils.isNullOrEmpty(pathToImport)) {
            UISupport.showErrorMessage(SPECIFY_FILE_PATH_ERROR);
            return;
        }
        // The path is trimmed before import. The parent window closes only when the inherited
        // addApi reports that the definition was added, so the user can retry after a failure.
        boolean isDefinitionAdded = addApi(selectedDefinition, pathToImport.trim());
        if (isDefinitionAdded) {
            closeParentWindow();
        }
    }

    @Override
    public String getType() {
        return TAB_TYPE;
    }

    public String getTitle() {
        return TAB_TITLE;
    }

    @Override
    public String getHelpUrl() {
        return HELP_URL;
    }

    @Override
    public String getHelpLink() {
        return HELP_LINK;
    }
}
