/*
 * Builds the add-API tab that imports a definition from a URL typed into a hint text field.
 * getDefinitionTextField lazily creates the field and listens to its text, reporting through
 * tabbedComponentListener whether real input is present. updateDefinitionTextField changes only
 * the hint for the selected Definition. addApi validates the URL and passes it to the inherited
 * import. definitionTextField starts out null, so getDefinitionTextField must run before
 * updateDefinitionTextField or addApi.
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
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;
import com.welvitro.soapui.ui.components.textfield.hinttextfield.HintTextField;

import javax.swing.JComponent;
import javax.swing.text.Document;

public class URLTab extends BaseImportAPITab {

    private static final String HELP_URL = "https://support.welvitro.com/readyapi/docs/apis/add.html#definition";
    private static final String HELP_LINK = "Learn about using definitions";
    private static final String TAB_TITLE = "URL";
    private static final String TAB_TYPE = "url";
    private static final String SPECIFY_URL_ERROR = "Please specify the URL of the definition";

    /**
     * Created on the first call to getDefinitionTextField and then used directly by
     * updateDefinitionTextField and addApi.
     */
    private HintTextField definitionTextField;

    public URLTab(WsdlProject project, Class objectToImportTo, int endpointColumnIndex) {
        super(project, objectToImportTo, endpointColumnIndex);
    }

    @Override
    protected JComponent getDefinitionTextField() {
        if (definitionTextField == null) {
            definitionTextField = TextFieldFactory.createHintTextField("Supported Definitions: " + String.join(", ", SilentApiImporterFacade.getSupportedFormatNames()));
        }
        // Each edit sends a TabbedComponentMessage of type URL. The flag is true only for
        // non-empty text that does not begin with the hint prefix, so a blank field marks the tab
        // as not ready.
        definitionTextField.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            public void update(Document document) {
                String value = definitionTextField.getText();
                tabbedComponentListener.onComponentChanged(new TabbedComponentMessage(value.length() != 0 && !value.startsWith("Supported Definitions: "), TabbedComponentType.URL));
            }
        });
        return definitionTextField;
    }

    @Override
    protected void updateDefinitionTextField(Definition definition) {
        // A plain text field has no file chooser, so the hint text is the only thing that follows
        // the selected definition.
        definitionTextField.setHintText("Supported Definitions:  " + definition.getSupportedDefinitions());
    }

    public void addApi() {
        Definition selectedDefinition = getSelectedDefinition();
        // The event is sent before the URL is checked, so rejected input is tracked as well.
        Analytics.getAnalyticsManager().trackEvent(new AddDefinitionEvent(selectedDefinition.getDefinitionType().toAnalyticsType()));
        String pathToImport = definitionTextField.getText();
        // Input that PathUtils does not accept as a URI, or that is null or empty, produces an
        // error message and an early return that leaves the dialog open.
        if (!PathUtils.isValidUri(pathToImport) || StringUtils.isNullOrEmpty(pathToImport)) {
            UISupport.showErrorMessage(SPECIFY_URL_ERROR);
            return;
        }
        // The trimmed URL goes to the inherited import. Only a successful add closes the parent
        // window.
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
