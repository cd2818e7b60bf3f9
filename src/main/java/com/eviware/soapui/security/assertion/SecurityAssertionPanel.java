/*
 * Shows the assertions of one security scan as an inspector panel built on the shared assertions
 * panel. initListAndModel builds the assertion list with a security-specific item factory. It also
 * registers a listener that re-runs showCorrectCard whenever assertions are added, inserted or
 * removed. The factory gives assertion groups a failed/total counter and lets the group handle
 * configuration, while single assertions get no configuration at all. release detaches that
 * listener before handing off to the parent's release.
 */
package com.eviware.soapui.security.assertion;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.panels.teststeps.AssertionsPanel;
import com.eviware.soapui.impl.wsdl.panels.teststeps.assertions.AssertionList;
import com.eviware.soapui.impl.wsdl.panels.teststeps.assertions.AssertionListDataListener;
import com.eviware.soapui.impl.wsdl.panels.teststeps.assertions.AssertionListItem;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.basic.AssertionGroup;
import com.eviware.soapui.model.security.SecurityScan;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.welvitro.ready.ui.inspector.InspectorPanel;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public class SecurityAssertionPanel extends AssertionsPanel implements InspectorPanel {
    private SecurityScan scan;
    private AssertionListDataListener assertionListDataListener;

    public SecurityAssertionPanel(SecurityScan scan) {
        // The scan is passed to the parent as the assertable, along with the analytics action
        // identifiers for adding, configuring and removing one or several assertions from the
        // inspector.
        super(scan, true,
                ReadyApiActions.ADD_ASSERTION_FROM_INSPECTOR_SECURE_MODULE, ReadyApiActions.CONFIGURE_ASSERTION_FROM_INSPECTOR_SECURE_MODULE,
                ReadyApiActions.REMOVE_ASSERTION_FROM_INSPECTOR_SECURE_MODULE, ReadyApiActions.REMOVE_ASSERTIONS_FROM_INSPECTOR_SECURE_MODULE);
        this.scan = scan;
    }


    @Override
    protected void initListAndModel() {
        // The list reads from the assertable, uses the parent's configure action and calls
        // selectError as its callback; the factory decides each row's label, icon and
        // configurability.
        assertionList = new AssertionList(getAssertable(), getConfigureAction(), this::selectError, new SecurityAssertionListItemFactory());
        assertionList.setToolTipText("Assertions for this security scan.");
        // The listener is kept in a field so release can unregister the very same instance from
        // the list model.
        assertionListDataListener = new InternalAssertionListModelListener();
        assertionList.getAssertionListModel().addAssertionListDataListener(assertionListDataListener);
    }

    @Override
    protected void addToolbarButtons(JXToolBar toolbar) {
        // Buttons appear in this fixed order: add, configure, move up, move down, remove.
        toolbar.addFixed(UISupport.createToolbarButton(addAssertionAction));
        toolbar.addFixed(UISupport.createToolbarButton(configureAssertionAction));
        toolbar.addFixed(UISupport.createToolbarButton(moveAssertionUpAction));
        toolbar.addFixed(UISupport.createToolbarButton(moveAssertionDownAction));
        toolbar.addFixed(UISupport.createToolbarButton(removeAssertionAction));
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public String getLabel() {
        // Built from the scan's current name on every call, so a scan named My Scan gives
        // "Assertions for My Scan" and a rename shows up without caching.
        return new StringBuilder().append("Assertions for ").append(scan.getName()).toString();
    }

    /**
     * The given label is ignored, matching isLabelEditable returning false; the label always
     * derives from the scan name.
     */
    @Override
    public void setLabel(String label) {

    }

    @Override
    public boolean isLabelEditable() {
        return false;
    }

    @Override
    public Object getSource() {
        return scan;
    }

    @Override
    public String getHelpUrl() {
        return "/testing/assertions/reference/security/index.html";
    }

    @Override
    public void release() {
        // Detaching before the parent's release stops later model events from calling
        // showCorrectCard on a released panel.
        assertionList.getAssertionListModel().removeAssertionListDataListener(assertionListDataListener);
        super.release();
    }

    /**
     * Every event that changes the set of assertions, single or batch, refreshes the visible card
     * through showCorrectCard.
     */
    private class InternalAssertionListModelListener implements AssertionListDataListener {
        @Override
        public void assertionAdded(TestAssertion assertion) {
            showCorrectCard();
        }

        @Override
        public void assertionsAdded(List<TestAssertion> assertions) {
            showCorrectCard();
        }

        @Override
        public void assertionRemoved(TestAssertion assertion) {
            showCorrectCard();
        }

        @Override
        public void assertionsRemoved(List<TestAssertion> assertions) {
            showCorrectCard();
        }

        /**
         * A move only reorders assertions, so it is the one event here that leaves the card alone.
         */
        @Override
        public void assertionMoved(TestAssertion assertion, int ix) {

        }

        @Override
        public void assertionInserted(TestAssertion assertion, int ix) {
            showCorrectCard();
        }
    }

    static class SecurityAssertionListItemFactory implements AssertionList.AssertionListItemFactory {

        /**
         * The private constructor means only code inside SecurityAssertionPanel can create this
         * factory.
         */
        private SecurityAssertionListItemFactory() {
        }

        @Override
        public AssertionListItem<?> createAssertionListItem(AssertionList assertionList, TestAssertion testAssertion) {
            AssertionListItem<?> assertionListItem;

            // Groups get a counted, configurable item; every other assertion falls through to the
            // plain item below.
            if (testAssertion instanceof AssertionGroup) {
                assertionListItem = new AssertionListItem<AssertionGroup>(assertionList, (AssertionGroup) testAssertion) {

                    @Override
                    public String getLabel() {
                        // The inherited assertions field holds the group here. Example: 2 failed
                        // of 5 gives "Group (2/5)", none failed of 3 gives "Group (3/3)", and an
                        // empty group shows just its label with no counter.
                        StringBuilder counter = new StringBuilder();
                        int numberOfFailedAssertions = assertions.getNumberOfFailedAssertions();
                        if (numberOfFailedAssertions > 0) {
                            counter.append(" (").append(numberOfFailedAssertions).append("/").append(assertions.getNumberOfAssertions()).append(")");
                        } else {
                            int numberOfAssertions = assertions.getNumberOfAssertions();
                            if (numberOfAssertions > 0) {
                                counter.append(" (").append(numberOfAssertions).append("/").append(numberOfAssertions).append(")");
                            }
                        }
                        return assertions.getLabel() + counter.toString();
                    }

                    @Override
                    public boolean isConfigurable() {
                        // Both the configurability check and the configure action are delegated to
                        // the group itself.
                        return assertions.isConfigurable();
                    }

                    @Override
                    public Icon getIcon() {
                        return super.getIcon();
                    }

                    @Override
                    public void configure() {
                        assertions.configure();
                    }
                };
            } else {
                // Plain assertions keep the base label and icon but are never configurable in this
                // list, and configure does nothing.
                assertionListItem = new AssertionListItem<TestAssertion>(assertionList, testAssertion) {
                    @Override
                    public String getLabel() {
                        return super.getLabel();
                    }

                    @Override
                    public boolean isConfigurable() {
                        return false;
                    }

                    @Override
                    public void configure() {
                    }

                    @Override
                    public Icon getIcon() {
                        return super.getIcon();
                    }
                };

            }

            return assertionListItem;
        }
    }
}
