/*
 * Extends the base hex editor panel for mock operations with a matching-strategy selector, a "use
 * global routing script" checkbox and a collapsible Groovy routing-script editor. The base
 * constructor calls the overridden initInspector. That method appends these controls to the grid
 * through the GridBagConstraintsHelper the base class leaves behind, and puts the script inspector
 * below the grid in the wrapper panel. Two action listeners on the strategy combo box show the
 * script inspector and the global-routing checkbox only while MatchingStrategy.SCRIPT is selected.
 */
package com.welvitro.servicev.core.ui;

import com.eviware.soapui.support.components.GroovyEditorComponent;
import com.eviware.soapui.support.components.GroovyEditorInspector;
import com.eviware.soapui.support.components.RequestJInspectorPanelPro;
import com.eviware.soapui.support.propertyexpansion.PropertyExpansionPopupListener;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.style.ReadyApiUiConstants;
import com.welvitro.ready.util.ui.LazyInitialization;
import com.welvitro.servicev.core.model.editor.ActionRoutingScriptGroovyEditorModel;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockOperation;
import com.welvitro.servicev.core.ui.editors.GroovyRoutingScriptEditorComponent;
import com.welvitro.servicev.core.ui.enums.MatchingStrategy;
import com.welvitro.soapui.ui.common.GridBagConstraintsHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.EnumSet;
import java.util.Optional;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class TcpHexEditorOperationPanel extends TcpHexEditorPanel {
    public static final String ROUTING_SCRIPT_HELP_URL = "https://help.example/virtualization/configure/scripting.html";
    /**
     * Title and description given to the GroovyEditorInspector built in
     * buildGroovyEditorInspector.
     */
    public static final String ROUTING_SCRIPT_DESCRIPTION = "A Groovy script to run when matching request to VirtAction";
    public static final String REQUEST_ROUTING_SCRIPT = "Request Routing Script";
    /**
     * These four controls are assigned in initInspector only when the holder is a
     * TcpMockOperation, and stay null otherwise.
     */
    private SBLabel matchingStrategyLabel;
    private JComboBox<MatchingStrategy> matchingStrategySelector;
    private SBLabel useGlobalRoutingScriptLabel;
    private JCheckBox useGlobalRoutingScript;

    /**
     * super runs build(), which calls the overriding initInspector before this constructor body
     * runs. The fields above get their values during the super call, so they must keep having no
     * initializers, or Java would reset them to null once super returns.
     */
    public TcpHexEditorOperationPanel(TcpMockOperation holder, boolean editable) {
        super(holder, editable);
    }

    @Override
    protected void initInspector() {
        super.initInspector();

        // Empty only if the base initInspector did not create the grid panel, in which case
        // nothing is added here.
        var inspectorPanel = getInspectorPanel();
        inspectorPanel.ifPresent(panel -> {
            var matchingStrategyMessage = MESSAGE_SUPPORT.get(MATCHING_STRATEGY_KEY);
            matchingStrategyLabel = SBLabelFactory.createDefaultLabel(matchingStrategyMessage).build();

            var useGlobalRoutingScriptMessage = MESSAGE_SUPPORT.get(USE_GLOBAL_ROUTING_SCRIPT_KEY);
            useGlobalRoutingScriptLabel = SBLabelFactory.createDefaultLabel(useGlobalRoutingScriptMessage).build();

            var holder = getHolder();
            // Only a TcpMockOperation supplies settings and a routing script, so any other holder
            // keeps just the base controls.
            if (holder instanceof TcpMockOperation mockOperation) {
                // The selector must exist before the next two calls, because both read its current
                // selection and attach listeners to it.
                matchingStrategySelector = TcpHexEditorBuilder.createMatchingStrategyComboBox(mockOperation.getSettings());
                useGlobalRoutingScript = TcpHexEditorBuilder.createUseGlobalRoutingScriptCheckBox(mockOperation.getSettings());
                var groovyScriptInspector = buildExpandablePanelInspector(mockOperation);
                // init global routing script checkbox visibility
                bindUseGlobalRoutingScriptCheckBoxVisibilityToComboBoxSelectedValue();
                // Reusing the base helper keeps its row and column position, so nextRow starts a
                // third row after the base class's two rows; a fresh helper is used only when the
                // base did not keep one.
                var constraints = getConstraintsHelper().orElseGet(GridBagConstraintsHelper::new);
                constraints.nextRow();
                panel.add(matchingStrategyLabel, constraints);
                // The selector cell gets horizontal weight 1 and fill so it stretches with the
                // panel, matching the combo cells of the base grid.
                constraints.nextCell().setWeights(1, 0).fillHorizontally();
                panel.add(matchingStrategySelector, constraints);
                constraints.nextCell();
                panel.add(useGlobalRoutingScriptLabel, constraints);
                constraints.nextCell().fillHorizontally().setWeights(1, 0);
                // Replaces the fill set just before, so the checkbox keeps its natural size while
                // its cell still takes spare width.
                constraints.fill = GridBagConstraints.NONE;
                panel.add(useGlobalRoutingScript, constraints);

                var inspectorPanelWrapper = getInspectorWrapperPanel();
                // The wrapper lays out on the Y axis, so the script inspector stacks below the
                // grid panel.
                inspectorPanelWrapper.ifPresent(panelWrapper -> panelWrapper.add(groovyScriptInspector));
            }
        });
    }

    /**
     * Builds an expandable inspector panel for Groovy script editing.
     *
     * @param mockOperation - the {@link TcpMockOperation} containing the Groovy script
     */
    private RequestJInspectorPanelPro buildExpandablePanelInspector(TcpMockOperation mockOperation) {
        var inspectorPanel = new RequestJInspectorPanelPro(null, false);
        var defaultDimension = new Dimension(300, 300);
        inspectorPanel.addInspector(buildGroovyEditorInspector(mockOperation));
        inspectorPanel.setPreferredSize(defaultDimension);

        // Sets the inspector's initial visibility from the current selection before the inspector
        // is added to the wrapper.
        bindInspectorVisibilityToComboBoxSelectedValue(inspectorPanel);

        return inspectorPanel;
    }

    private GroovyEditorInspector buildGroovyEditorInspector(TcpMockOperation mockOperation) {
        // The editor component, with its model and property-expansion popup, is built only when
        // this LazyInitialization produces its value, not when the inspector is created.
        LazyInitialization<GroovyEditorComponent> lazilyInitializedRoutingScriptPanel = new LazyInitialization<>() {
            @Override
            protected GroovyEditorComponent initialize() {
                return buildRoutingScriptPanel(mockOperation);
            }
        };
        return new GroovyEditorInspector(lazilyInitializedRoutingScriptPanel, REQUEST_ROUTING_SCRIPT, ROUTING_SCRIPT_DESCRIPTION);
    }

    private GroovyEditorComponent buildRoutingScriptPanel(TcpMockOperation mockOperation) {
        var actionRoutingScriptGroovyEditorModel = new ActionRoutingScriptGroovyEditorModel(mockOperation);
        // The editor starts with the operation's current route script content and edits it through
        // a model bound to the same operation.
        var matchingScriptEditor = new GroovyRoutingScriptEditorComponent(actionRoutingScriptGroovyEditorModel,
                ROUTING_SCRIPT_HELP_URL, mockOperation.getRouteScriptContent());
        PropertyExpansionPopupListener.enable(matchingScriptEditor.getEditor(), mockOperation);
        matchingScriptEditor.setPreferredSize(ReadyApiUiConstants.INSPECTOR_EDITOR_PREFERRED_SIZE);
        return matchingScriptEditor;
    }

    private void bindInspectorVisibilityToComboBoxSelectedValue(RequestJInspectorPanelPro inspector) {
        // String.valueOf turns a null selection into the text "null", and toMatchingStrategy
        // compares by toString, so a selection matching no constant hides the inspector.
        var strategy = String.valueOf(matchingStrategySelector.getSelectedItem());
        var matchingStrategy = toMatchingStrategy(strategy);

        // Applies the current selection once, then the listener repeats it on every change:
        // selecting SCRIPT shows the inspector, any other strategy hides it.
        matchingStrategy.ifPresentOrElse(selectedStrategy -> changeInspectorVisibility(inspector, selectedStrategy),
                () -> inspector.setVisible(false));

        matchingStrategySelector.addActionListener(event -> {
            var selectedMatchingStrategy = String.valueOf(matchingStrategySelector.getSelectedItem());
            toMatchingStrategy(selectedMatchingStrategy)
                    .ifPresentOrElse(selectedStrategy -> changeInspectorVisibility(inspector, selectedStrategy),
                            () -> inspector.setVisible(false));
        });
    }

    /**
     * Same pattern as the inspector binding, but it adds a second, independent action listener, so
     * both run on each selection change.
     */
    private void bindUseGlobalRoutingScriptCheckBoxVisibilityToComboBoxSelectedValue() {
        var strategy = String.valueOf(matchingStrategySelector.getSelectedItem());
        var matchingStrategy = toMatchingStrategy(strategy);

        matchingStrategy.ifPresentOrElse(selectedStrategy -> changeGlobalRoutingVisibility(MatchingStrategy.SCRIPT.equals(selectedStrategy)),
                () -> changeGlobalRoutingVisibility(false));

        matchingStrategySelector.addActionListener(event -> {
            var selectedMatchingStrategy = String.valueOf(matchingStrategySelector.getSelectedItem());
            toMatchingStrategy(selectedMatchingStrategy)
                    .ifPresentOrElse(selectedStrategy -> changeGlobalRoutingVisibility(MatchingStrategy.SCRIPT.equals(selectedStrategy)),
                            () -> changeGlobalRoutingVisibility(false));
        });
    }

    /**
     * Returns a constant whose toString equals the given text, or empty when none does.
     */
    private Optional<MatchingStrategy> toMatchingStrategy(String value) {
        return EnumSet.allOf(MatchingStrategy.class).stream()
                .filter(matchingStrategy -> matchingStrategy.toString().equals(value)).findAny();
    }

    private void changeInspectorVisibility(RequestJInspectorPanelPro inspector, MatchingStrategy strategy) {
        inspector.setVisible(MatchingStrategy.SCRIPT.equals(strategy));
    }

    /**
     * Label and checkbox are toggled together, so the row never shows one without the other.
     */
    private void changeGlobalRoutingVisibility(boolean visible) {
        useGlobalRoutingScriptLabel.setVisible(visible);
        useGlobalRoutingScript.setVisible(visible);
    }
}
