/*
 * Wizard step reading an optional endpoint URL. When one is given, proceed stores it under
 * ENDPOINT and adds it to each service in the context's DEFINITION_SERVICES list, when that list
 * is present.
 */
package com.eviware.soapui.ui.readydialog.wizardpanels;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.servicev.ui.GenerateVirtPanel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Wizard step giving the imported APIs the endpoint their tests are sent to (it is added to each
 * API). Left empty, the tests go to the first endpoint of the definition.
 */
public class SpecifyEndpointPanel extends WizardStepPanel {
    /**
     * Context key, set only when a non-empty endpoint was accepted.
     */
    public static final String ENDPOINT = "_ENDPOINT_";

    private JTextField endpointField;

    public SpecifyEndpointPanel() {
        super(null, null);
        doBuild();
    }

    @Override
    public String getStepName() {
        return "Endpoint";
    }

    @Override
    protected Component build() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        endpointField = new JTextField(40);
        panel.add(new JLabel("Endpoint"));
        panel.add(endpointField);
        return panel;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean proceed() {
        String endpoint = endpointField.getText().trim();
        List<? extends AbstractRestService> services = (List<? extends AbstractRestService>) getContext().get(GenerateVirtPanel.DEFINITION_SERVICES);
        // Empty or blank input passes without touching the context or the services.
        if (endpoint.isEmpty()) {
            return true;
        }
        if (!endpoint.startsWith("http://") && !endpoint.startsWith("https://")) {
            UISupport.showErrorMessage("Enter an http or https endpoint");
            return false;
        }
        getContext().put(ENDPOINT, endpoint);
        // Without a services list the endpoint is still stored in the context.
        if (services != null) {
            for (AbstractRestService service : services) {
                service.addEndpoint(endpoint);
            }
        }
        return true;
    }
}
