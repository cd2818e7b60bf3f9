/*
 * Wizard step collecting a method and a URL. proceed validates the URL, then stores the trimmed
 * text under URL and the selected HttpMethod value itself under METHOD, the keys
 * RestTestCaseGeneratorPanel reads.
 */
package com.eviware.soapui.ui.readydialog.wizardpanels;

import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.ui.WizardStepPanel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.net.URI;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Wizard step for a test of a REST endpoint: the URL and the HTTP method. An absolute http or
 * https URL is required.
 */
public class URISetupPanel extends WizardStepPanel {
    public static final String URL = "_URL_";
    public static final String METHOD = "_METHOD_";

    private JTextField urlField;
    private JComboBox<RestRequestInterface.HttpMethod> methodCombo;

    public URISetupPanel(ModuleType moduleType) {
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
        methodCombo = new JComboBox<>(RestRequestInterface.HttpMethod.values());
        urlField = new JTextField(40);
        panel.add(new JLabel("Method"));
        panel.add(methodCombo);
        panel.add(new JLabel("URL"));
        panel.add(urlField);
        return panel;
    }

    @Override
    public boolean proceed() {
        String url = urlField.getText().trim();
        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            uri = null;
        }
        if (uri == null || uri.getHost() == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            UISupport.showErrorMessage("Enter an http or https URL");
            return false;
        }
        getContext().put(URL, url);
        // The enum value is stored, not its name; readers call toString on it.
        getContext().put(METHOD, methodCombo.getSelectedItem());
        return true;
    }
}
