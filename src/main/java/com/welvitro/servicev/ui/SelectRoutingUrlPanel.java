/*
 * A wizard step that collects the URL of a real API to record against. Every edit to the text
 * field reaches updateTargetUrl through the DocumentListener callbacks, which store the text and
 * enable proceeding only when buildUrl can parse it. proceed splits the URL into an endpoint
 * (scheme, host and optional port) and a path, and stores both in the shared wizard context under
 * the two public keys for later steps.
 */
package com.welvitro.servicev.ui;

import com.eviware.soapui.support.SBPanel;
import com.eviware.soapui.support.swing.JTextComponentPopupMenu;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.wowwizard.virtualapi.ChooseUrlInNewVirtWizardEvent;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.ready.ui.components.designkit.labels.LabelSize;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.Component;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

public class SelectRoutingUrlPanel extends WizardStepPanel implements DocumentListener {

    private final static String STEP_NAME = "Enter URL";
    private final static String TITLE_LABEL_TEXT = "Enter the URL of the real API:";
    private final static String HINT_LABEL_TEXT = "Build the virtual API by recording requests sent to the real API";
    /**
     * Public so that later wizard steps can read the values stored by proceed.
     */
    public static final String RECORDING_TARGET_ENDPOINT = "_RECORDING_TARGET_ENDPOINT_";
    public static final String RECORDING_TARGET_PATH = "_RECORDING_TARGET_PATH_";

    private JTextField urlField;
    private String targetUrl;

    public SelectRoutingUrlPanel(String helpLinkText, String helpLinkUrl) {

        super(helpLinkText, helpLinkUrl);

        this.setLayout(GlobalStyles.growFillLayout());
        doBuild();

        // Proceeding stays disabled until the field holds text that buildUrl accepts.
        setReadyToProceed(false);
    }

    @Override
    public String getStepName() {
        return STEP_NAME;
    }

    @Override
    public boolean proceed() {

        // Blank input is rejected here; any other input reaching this point has normally passed
        // buildUrl, which gates readiness.
        if (StringUtils.isBlank(targetUrl)) return false;

        getContext().put(RECORDING_TARGET_ENDPOINT, extractEndpoint(targetUrl));
        getContext().put(RECORDING_TARGET_PATH, extractPath(targetUrl));

        Analytics.getAnalyticsManager().trackEvent(new ChooseUrlInNewVirtWizardEvent());
        return true;
    }

    @Override
    protected Component build() {
        final SBLabel titleLabel = SBLabelFactory.createDefaultLabel(TITLE_LABEL_TEXT).labelSize(LabelSize.H6).build();

        urlField = TextFieldFactory.createTextField();
        urlField.setText(this.targetUrl);
        urlField.getDocument().addDocumentListener(this);
        JTextComponentPopupMenu.add(urlField);

        SBLabel hintLabel = SBLabelFactory.createDefaultLabelNoUppercase(HINT_LABEL_TEXT).build();

        JPanel result = new SBPanel(new MigLayout("wrap", "[grow, fill]", "8[]16[]16[]"));
        result.add(titleLabel);
        result.add(urlField);
        result.add(hintLabel);

        return result;
    }

    private static String extractEndpoint(String urlString) {
        URL url = buildUrl(urlString);
        int portValue = url.getPort();
        String portValueString = portValue == -1 ? "" : ":" + portValue;
        return url.getProtocol() + "://" + url.getHost() + portValueString;
    }

    private static String extractPath(String urlString) {
        return buildUrl(urlString).getFile();
    }

    private static URL buildUrl(String urlString) {
        Pattern pattern = Pattern.compile("(https?:\\/\\/)?\\S+");
        Matcher matcher = pattern.matcher(urlString);
        if(!matcher.matches()) {
            return null;
        } else {
            try {
                String firstGroup = matcher.group(1);
                boolean findPattern = StringUtils.isNotBlank(firstGroup);
                return new URL(findPattern ? urlString : "http://" + urlString);
            } catch (Exception e) {
                return null;
            }
        }
    }

    private void setTargetUrl(String url) {
        this.targetUrl = url;
        if(urlField != null) {
            urlField.setText(targetUrl);
        }
        setReadyToProceed(buildUrl(url) != null);
    }

    private void updateTargetUrl(DocumentEvent documentEvent) {
        Document document = documentEvent.getDocument();
        // Only events from the URL field's own document are acted on; urlField already exists by
        // then, because the listener is registered in build after the field is created.
        if(document == urlField.getDocument()) {
            this.targetUrl = urlField.getText();
            setReadyToProceed(buildUrl(targetUrl) != null);
        }
    }

    /**
     * All three callbacks route to the same update, so inserting, deleting and attribute changes
     * each re-validate the URL.
     */
    public void insertUpdate(DocumentEvent documentEvent) {
        updateTargetUrl(documentEvent);
    }

    public void removeUpdate(DocumentEvent documentEvent) {
        updateTargetUrl(documentEvent);
    }

    public void changedUpdate(DocumentEvent documentEvent) {
        updateTargetUrl(documentEvent);
    }
}
