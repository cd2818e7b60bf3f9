/*
 * Edits how a mock operation dispatches, using a style combo, a default-response combo and a panel
 * for the current style's settings. The constructor keeps only the registry's styles that the virt
 * supports. Both combos map their selection back by index, into that list and into the operation's
 * responses. A style change goes through setDispatchStyle, which updates the operation and
 * rebuilds the settings panel. Sequence and random show a plain list of response names. Every
 * other style passes a licence check before a script editor or a rule list is built.
 */
package com.welvitro.servicev.view.virt.inspectors;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterRule;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterRuleEngine;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.AbstractGroovyEditorModel;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.LicenseCheckUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.GroovyEditorComponent;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.style.links.ActivateTrialLink;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * How an operation of a virt picks the response to a request: the dispatch style (of those the
 * virt supports), the default response and the settings of the style. SEQUENCE and RANDOM pick
 * among the responses as listed; the dispatch script and the rules of the parameter and
 * query-match styles need a ServiceV licence, without which the inspector offers a trial.
 */
public class VirtDispatchInspector extends SvpInspectorPanel {

    public static final String NO_LICENSE_MESSAGE = "Configuring the dispatch needs a ServiceV license.";
    /**
     * First entry of the default-response combo, chosen when the operation has no default; it is
     * told apart by index, not text, so a response with the same name is not confused with it.
     */
    static final String NO_DEFAULT_RESPONSE = "<none>";

    private final MockOperation<?, ?> operation;
    private final StartTrialAction startTrialAction;
    /**
     * Registry order is kept, so index i here is index i in the style combo, which is filled from
     * this list.
     */
    private final List<String> styles = new ArrayList<>();
    /**
     * Null until buildComponent runs; setDispatchStyle checks for that.
     */
    private JPanel stylePanel;

    public VirtDispatchInspector(MockOperation operation, VirtItem virtItem, StartTrialAction startTrialAction) {
        super("Dispatch", operation);
        this.operation = operation;
        this.startTrialAction = startTrialAction;
        for (String style : MockOperationDispatchRegistry.getDispatchStyles()) {
            if (virtItem.supportsDispatchType(style)) {
                styles.add(style);
            }
        }
    }

    @Override
    protected JComponent buildComponent() {
        JComboBox<String> styleCombo = new JComboBox<>();
        // The combo shows display names while the internal names stay in styles, and the two are
        // matched only by index.
        styles.forEach(style -> styleCombo.addItem(MockOperationDispatchRegistry.toDisplayName(style)));
        // indexOf gives -1 when the operation's current style is not supported, which leaves the
        // combo with no selection.
        styleCombo.setSelectedIndex(styles.indexOf(operation.getDispatchStyle()));
        // The listener is added after the initial selection, so building the form does not call
        // setDispatchStyle.
        styleCombo.addActionListener(e -> {
            // Guards against index -1, which would make styles.get throw.
            if (styleCombo.getSelectedIndex() >= 0) {
                setDispatchStyle(styles.get(styleCombo.getSelectedIndex()));
            }
        });

        JComboBox<String> defaultCombo = new JComboBox<>();
        defaultCombo.addItem(NO_DEFAULT_RESPONSE);
        responseNames().forEach(defaultCombo::addItem);
        defaultCombo.setSelectedItem(operation.getDefaultResponse() == null ? NO_DEFAULT_RESPONSE : operation.getDefaultResponse());
        // An index of 0 or less covers both the placeholder and no selection, and either one
        // clears the default response to null.
        defaultCombo.addActionListener(e -> operation.setDefaultResponse(
                defaultCombo.getSelectedIndex() <= 0 ? null : (String) defaultCombo.getSelectedItem()));

        JPanel form = new JPanel(new GridLayout(0, 2, 8, 4));
        form.add(new JLabel("Dispatch:"));
        form.add(styleCombo);
        form.add(new JLabel("Default response:"));
        form.add(defaultCombo);

        stylePanel = new JPanel(new BorderLayout());
        showStyleSettings();
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(form, BorderLayout.NORTH);
        panel.add(stylePanel, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Gives the operation the style (a new dispatcher is built only on a change) and shows the
     * style's settings.
     */
    void setDispatchStyle(String style) {
        // style must not be null, since equals is called on it.
        if (!style.equals(operation.getDispatchStyle())) {
            operation.setDispatchStyle(style);
        }
        // Allows a call before buildComponent, when there is no panel to refresh yet.
        if (stylePanel != null) {
            showStyleSettings();
        }
    }

    private void showStyleSettings() {
        stylePanel.removeAll();
        // Uses the operation's style after the change rather than the argument, so the panel shows
        // what the operation actually holds.
        stylePanel.add(buildStyleSettings(operation.getDispatchStyle()), BorderLayout.CENTER);
        stylePanel.revalidate();
        stylePanel.repaint();
    }

    JComponent buildStyleSettings(String style) {
        // These two styles need no licence; the list only displays the response names in operation
        // order.
        if (MockOperationDispatchRegistry.SEQUENCE.equals(style) || MockOperationDispatchRegistry.RANDOM.equals(style)) {
            return new JScrollPane(new JList<>(responseNames().toArray(new String[0])));
        }
        // Checked each time settings are built, so every style change asks again.
        if (!LicenseCheckUtils.userHasAccessToServiceV()) {
            JPanel panel = new JPanel(new BorderLayout(0, 8));
            panel.add(new JLabel(NO_LICENSE_MESSAGE), BorderLayout.NORTH);
            // The trial offered covers the ServiceV module only.
            panel.add(new ActivateTrialLink(startTrialAction, ApplicationEnvironment.getWorkspace(),
                    new StartTrialAction.Parameters(Collections.singletonList(LicensedModule.ServiceV))), BorderLayout.CENTER);
            return panel;
        }
        return buildLicensedStyleSettings(style);
    }

    /**
     * The script editor of the SCRIPT style; for the rule-based styles the rules of the operation's
     * dispatcher, each with its conditions and the response it returns.
     */
    JComponent buildLicensedStyleSettings(String style) {
        if (MockOperationDispatchRegistry.SCRIPT.equals(style)) {
            // A new model on each build; script edits go straight to the operation through
            // setScript.
            DispatchScriptModel model = new DispatchScriptModel();
            declareScriptVariables(model);
            return new GroovyEditorComponent(model, operation.getScriptHelpUrl(), true);
        }
        DefaultListModel<String> rules = new DefaultListModel<>();
        // A null engine leaves the list empty.
        ParameterRuleEngine engine = operation.getParameterRuleEngine(null);
        if (engine != null) {
            for (ParameterRule rule : engine.getRules()) {
                StringBuilder text = new StringBuilder(rule.getName()).append(':');
                for (ParameterRule.Condition condition : rule.getConditions()) {
                    text.append(' ').append(condition.getType()).append(' ').append(condition.getParameterName()).append(' ')
                            .append(condition.getOperation()).append(' ').append(condition.getValue()).append(';');
                }
                rules.addElement(text.append(" -> ").append(rule.getReturnResponseName()).toString());
            }
        }
        return new JScrollPane(new JList<>(rules));
    }

    /**
     * The variables the dispatch script sees, for completion in the editor.
     */
    protected void declareScriptVariables(AbstractGroovyEditorModel<?> model) {
        // Types are given as class-name strings, so nothing is loaded here; subclasses may add
        // further variables by overriding.
        model.setKeywordType("mockRequest", "com.eviware.soapui.model.mock.GenericMockRequest");
        model.setKeywordType("mockOperation", "com.eviware.soapui.model.mock.MockOperation");
        model.setKeywordType("context", "com.eviware.soapui.model.mock.MockRunContext");
        model.setKeywordType("requestContext", "com.eviware.soapui.model.mock.MockRunContext");
        model.setKeywordType("log", "org.slf4j.Logger");
    }

    /**
     * Built afresh on each call, so it follows the operation's responses at that moment, in index
     * order.
     */
    private List<String> responseNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < operation.getMockResponseCount(); i++) {
            names.add(operation.getMockResponseAt(i).getName());
        }
        return names;
    }

    /**
     * The operation's dispatch script. Running it dispatches the last request the operation got
     * and tells which response was chosen.
     */
    class DispatchScriptModel extends AbstractGroovyEditorModel<ModelItem> {

        DispatchScriptModel() {
            // The operation is the model item the editor is attached to.
            super(operation, "Dispatch");
        }

        @Override
        public String getScript() {
            return operation.getScript();
        }

        @Override
        public void setScript(String script) {
            operation.setScript(script);
        }

        @Override
        public Action createRunAction() {
            return new AbstractAction("Run") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only the most recent request can be replayed; with none yet, an info message
                    // is shown and nothing runs.
                    MockResult result = operation.getLastMockResult();
                    if (result == null) {
                        UISupport.showInfoMessage("The operation has received no request to dispatch yet.", "Dispatch");
                        return;
                    }
                    try {
                        // Uses whatever dispatcher the operation holds now, with the recorded
                        // request and result.
                        GenericMockResponse response = operation.getDispatcher().selectMockResponse(result.getMockRequest(), result);
                        UISupport.showInfoMessage(response == null ? "The script chose no response; the default response is sent."
                                : "The script chose the response [" + response.getName() + "].", "Dispatch");
                    } catch (DispatchException ex) {
                        // A dispatch failure is shown as an error dialog rather than propagated to
                        // the Swing action.
                        UISupport.showErrorMessage(ex);
                    }
                }
            };
        }
    }
}
