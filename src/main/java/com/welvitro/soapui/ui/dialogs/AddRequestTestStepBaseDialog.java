/*
 * A modal dialog whose subclasses supply the tree, the rule for which picked items qualify, how a
 * step config is made from one, and the messages and analytics. Nothing is built in the
 * constructor. The first actionPerformed builds the assertion list and then the UI that reads it,
 * and later calls reuse both. On OK, addTestSteps filters the tree's selection, checks for a
 * target test case, adds the steps and attaches each ticked assertion to them. The dialog closes
 * only when that succeeds.
 */
package com.welvitro.soapui.ui.dialogs;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.support.UISupport;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.api.ActionEvent;
import com.welvitro.ready.ui.dialogs.AssertionHolder;
import com.welvitro.soapui.ui.components.ApisTreePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import javafx.collections.ListChangeListener;
import net.miginfocom.swing.MigLayout;

/**
 * Adds test steps made from API items (operations, methods) to a test case: the APIs tree to pick
 * the items from, the target test case (the one it was opened from, if any), the step name, the
 * assertions the new steps get, and OK/Cancel. One step per picked item; with several items each
 * name gets the item's name appended. The dialog is built and shown when performed as an action.
 */
public abstract class AddRequestTestStepBaseDialog extends JDialog implements ActionListener {
    /**
     * The item the dialog was opened from. Its ancestors give the project whose test cases are
     * listed and the test case that is preselected.
     */
    protected final ModelItem calledModelItem;
    /**
     * Filled once by buildAssertions before the UI is built; each holder's check box state is read
     * when steps are added.
     */
    protected final List<AssertionHolder> assertions = new ArrayList<>();
    private final JTextField stepNameField = new JTextField(30);
    private final JComboBox<WsdlTestCase> testCaseComboBox = new JComboBox<>();
    private ApisTreePanel apisTree;
    /**
     * Guards the one-time build: actionPerformed may run again on the same dialog, and a second
     * build would add every panel a second time.
     */
    private boolean built;

    protected AddRequestTestStepBaseDialog(ModelItem calledModelItem, String title) {
        super(UISupport.getMainFrame(), title, true);
        this.calledModelItem = calledModelItem;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Builds the dialog the first time and shows it.
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (!built) {
            // Assertions are built first because buildUi hands the filled list to
            // buildAssertionsPanel.
            buildAssertions();
            buildUi();
            built = true;
        }
        pack();
        UISupport.showDialog(this);
    }

    protected void buildUi() {
        // One column that grows and fills, with 10-pixel side margins, and four rows in the order
        // the panels are added. Only the first row, the navigators panel, grows, and the rows are
        // 12 pixels apart.
        setLayout(new MigLayout("wrap", "10[grow, fill]10", "10[grow, fill]12[]12[]12[]10"));
        add(buildNavigatorsPanel());
        add(buildStepNamePanel());
        add(buildAssertionsPanel(assertions));
        add(buildBottomPanel());
    }

    protected abstract ApisTreePanel buildApisTree();

    protected abstract boolean isTargetModelItem(ModelItem modelItem);

    protected abstract TestStepConfig createTestStepConfig(ModelItem modelItem, String name);

    protected abstract String getNoItemSelectedErrorMessage();

    protected abstract String getDefaultTestStepName();

    /**
     * Reports that a test case was created from the dialog's test case menu.
     */
    protected abstract void trackCreateTestCasePopupMenuAnalytics();

    /**
     * The analytics event sent when steps were added; null sends none.
     */
    protected abstract ActionEvent getEventOnAddTestCase();

    /**
     * Follows the selection of the APIs tree.
     */
    protected void selectModelItem(ListChangeListener.Change<? extends ModelItem> changes) {
    }

    /**
     * Offers every registered assertion for the new steps, none checked.
     */
    protected void buildAssertions() {
        for (String name : TestAssertionRegistry.getAvailableAssertionNames()) {
            assertions.add(new AssertionHolder(name, false));
        }
    }

    /**
     * The APIs tree over the target test case chooser.
     */
    protected Component buildNavigatorsPanel() {
        apisTree = buildApisTree();
        // The cast selects the ListChangeListener overload for the method reference, so every
        // selection change in the tree reaches selectModelItem.
        apisTree.getSelectedItems().addListener((ListChangeListener<ModelItem>) this::selectModelItem);

        List<WsdlTestCase> testCases = new ArrayList<>();
        ModelItem project = calledModelItem;
        // Walks up from the called item to its project; a called item outside any project leaves
        // the test case list empty.
        while (project != null && !(project instanceof WsdlProject)) {
            project = project.getParent();
        }
        if (project != null) {
            // Test cases are listed suite by suite, in the order the project returns them.
            for (WsdlTestSuite testSuite : ((WsdlProject) project).getTestSuiteList()) {
                testCases.addAll(testSuite.getTestCaseList());
            }
        }
        testCaseComboBox.setModel(new DefaultComboBoxModel<>(testCases.toArray(new WsdlTestCase[0])));
        testCaseComboBox.setName("targetTestCase");
        testCaseComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                                                          boolean focused) {
                // Shown as suite name, a dash and case name; for example, case Login in suite
                // Smoke reads "Smoke - Login". Null renders as empty text.
                String label = value == null ? "" : ((WsdlTestCase) value).getTestSuite().getName() + " - "
                        + ((WsdlTestCase) value).getName();
                return super.getListCellRendererComponent(list, label, index, selected, focused);
            }
        });
        // The nearest test case at or above the called item is preselected. Without one, the box
        // keeps its model's default, which for a non-empty DefaultComboBoxModel built from an
        // array is the first entry.
        for (ModelItem item = calledModelItem; item != null; item = item.getParent()) {
            if (item instanceof WsdlTestCase) {
                testCaseComboBox.setSelectedItem(item);
                break;
            }
        }

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(apisTree, BorderLayout.CENTER);
        JPanel targetPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        targetPanel.add(new JLabel("Add to test case: "));
        targetPanel.add(testCaseComboBox);
        panel.add(targetPanel, BorderLayout.SOUTH);
        return panel;
    }

    protected Component buildStepNamePanel() {
        JPanel panel = new JPanel(new BorderLayout(8, 0));
        panel.add(new JLabel("Test step name:"), BorderLayout.WEST);
        stepNameField.setName("stepName");
        stepNameField.setText(getDefaultTestStepName());
        panel.add(stepNameField, BorderLayout.CENTER);
        return panel;
    }

    /**
     * One check box per offered assertion.
     */
    protected JPanel buildAssertionsPanel(List<AssertionHolder> assertionHolders) {
        JPanel panel = new JPanel(new MigLayout("wrap 3", "0[]12[]12[]0", "0[]0"));
        // The titled border appears only when there is at least one assertion, so an empty list
        // leaves a bare panel.
        if (!assertionHolders.isEmpty()) {
            panel.setBorder(BorderFactory.createTitledBorder("Assertions"));
        }
        for (AssertionHolder holder : assertionHolders) {
            panel.add(holder.getCheckBox());
        }
        return panel;
    }

    protected Component buildBottomPanel() {
        JButton okButton = new JButton("Add Test Step");
        okButton.setName("okButton");
        okButton.addActionListener(e -> {
            // On failure the dialog stays open so the user can correct the selection or the test
            // case.
            if (addTestSteps()) {
                dispose();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dispose());
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        panel.add(okButton);
        panel.add(cancelButton);
        getRootPane().setDefaultButton(okButton);
        return panel;
    }

    /**
     * Adds one step per picked item to the target test case; false (with a message) when no item
     * a step can be made from is picked or no test case is chosen.
     */
    private boolean addTestSteps() {
        List<ModelItem> targets = new ArrayList<>();
        // Picked items that the subclass does not accept are skipped silently and do not block the
        // accepted ones.
        for (ModelItem item : apisTree.getSelectedItems()) {
            if (isTargetModelItem(item)) {
                targets.add(item);
            }
        }
        WsdlTestCase testCase = (WsdlTestCase) testCaseComboBox.getSelectedItem();
        // The item check comes before the test case check, so when both are missing only the item
        // message is shown.
        if (targets.isEmpty()) {
            UISupport.showErrorMessage(getNoItemSelectedErrorMessage());
            return false;
        }
        if (testCase == null) {
            UISupport.showErrorMessage("Select the test case to add the test step to.");
            return false;
        }
        // A blank or whitespace-only name falls back to the default; otherwise the trimmed text is
        // used.
        String name = stepNameField.getText().trim().isEmpty() ? getDefaultTestStepName() : stepNameField.getText().trim();
        for (ModelItem target : targets) {
            // With one target the name is used as is. With a name "Step" and two targets named
            // "get" and "post", the steps are named "Step - get" and "Step - post".
            TestStepConfig config = createTestStepConfig(target, targets.size() == 1 ? name : name + " - " + target.getName());
            // A null config skips only that item, and the steps already added stay.
            if (config == null) {
                continue;
            }
            WsdlTestStep testStep = testCase.addTestStep(config);
            // Only steps that accept assertions get the ticked ones, each added by its assertion
            // name.
            if (testStep instanceof Assertable) {
                for (AssertionHolder holder : assertions) {
                    if (holder.isSelected()) {
                        ((Assertable) testStep).addAssertion(holder.getAssertionName());
                    }
                }
            }
        }
        // The event is sent once per OK, not once per step, and it is sent even when every config
        // was null.
        ActionEvent event = getEventOnAddTestCase();
        if (event != null) {
            Analytics.getAnalyticsManager().trackEvent(event);
        }
        return true;
    }
}
