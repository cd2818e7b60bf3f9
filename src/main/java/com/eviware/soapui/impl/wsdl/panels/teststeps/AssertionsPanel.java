/*
 * Builds an editor over an assertable's assertions: a toolbar of five actions above a card panel
 * that switches between the scrolling list and an empty-state panel. The list's model reports each
 * add, insert and removal to showCorrectCard, which picks the card and refreshes which actions are
 * enabled; selection changes refresh the actions too. The actions change the assertable itself
 * rather than the list, and the list hears of those changes through its model, which listens to
 * the assertable. Subclasses can replace the list, the toolbar buttons and the error handling
 * through the protected hooks.
 */
package com.eviware.soapui.impl.wsdl.panels.teststeps;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.panels.teststeps.assertions.AssertionList;
import com.eviware.soapui.impl.wsdl.panels.teststeps.assertions.AssertionListDataListener;
import com.eviware.soapui.impl.wsdl.panels.teststeps.assertions.AssertionListItem;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.welvitro.soapui.ui.components.emptystatepanel.EmptyStatePanelBuilder;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The assertions of an assertable: a toolbar (add, configure, move up/down, remove) over their
 * list. With the empty state on, an empty list gives way to a panel saying there are none. Each
 * action reports its analytics action.
 */
public class AssertionsPanel extends JPanel {
    /**
     * Card names; each must match the name used both when the card is added and in cards.show, or
     * show silently does nothing.
     */
    private static final String LIST_CARD = "list";
    private static final String EMPTY_CARD = "empty";

    /**
     * Not final, because initListAndModel (which subclasses may override) assigns it; it must be
     * non-null before the selection listener and the list card are added.
     */
    protected AssertionList assertionList;
    protected final Action addAssertionAction;
    protected final Action configureAssertionAction;
    protected final Action removeAssertionAction;
    protected final Action moveAssertionUpAction;
    protected final Action moveAssertionDownAction;

    private final Assertable assertable;
    private final boolean showEmptyState;
    private final CardLayout cards = new CardLayout();
    private final JPanel cardPanel = new JPanel(cards);
    private boolean filtered;

    public AssertionsPanel(Assertable assertable, boolean showEmptyState, ReadyApiActions addAction,
                           ReadyApiActions configureAction, ReadyApiActions removeAction, ReadyApiActions removeSeveralAction) {
        super(new BorderLayout());
        this.assertable = assertable;
        this.showEmptyState = showEmptyState;
        // The actions are built before initListAndModel because the list takes
        // configureAssertionAction for its double-click handling.
        addAssertionAction = new AddAssertionAction(addAction);
        configureAssertionAction = new ConfigureAssertionAction(configureAction);
        removeAssertionAction = new RemoveAssertionAction(removeAction, removeSeveralAction);
        moveAssertionUpAction = new MoveAssertionAction("Move Up", "Moves the selected assertion up", -1);
        moveAssertionDownAction = new MoveAssertionAction("Move Down", "Moves the selected assertion down", 1);

        // Must run before the next line and before the list card is added, both of which
        // dereference assertionList.
        initListAndModel();
        assertionList.addListSelectionListener(e -> updateActions());

        JXToolBar toolbar = UISupport.createSmallToolbar();
        addToolbarButtons(toolbar);
        add(toolbar, BorderLayout.NORTH);

        cardPanel.add(new JScrollPane(assertionList), LIST_CARD);
        cardPanel.add(new EmptyStatePanelBuilder().withDescription("No assertions. Add one with the + button.").build(), EMPTY_CARD);
        add(cardPanel, BorderLayout.CENTER);

        updateActions();
        // The model has already filled itself from the assertable, so this picks the initial card;
        // it also calls updateActions.
        showCorrectCard();
    }

    /**
     * Makes the list and follows its model to show the right card.
     */
    protected void initListAndModel() {
        // AssertionListItem::new fits the factory because its constructor takes the list and the
        // assertion; failed assertions double-clicked in the list reach selectError.
        assertionList = new AssertionList(assertable, configureAssertionAction, this::selectError, AssertionListItem::new);
        assertionList.getAssertionListModel().addAssertionListDataListener(new AssertionListDataListener() {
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

            // A move keeps the number of rows, so the card cannot need to change.
            @Override
            public void assertionMoved(TestAssertion assertion, int ix) {
            }

            @Override
            public void assertionInserted(TestAssertion assertion, int ix) {
                showCorrectCard();
            }
        });
    }

    protected void addToolbarButtons(JXToolBar toolbar) {
        toolbar.addFixed(UISupport.createToolbarButton(addAssertionAction));
        toolbar.addFixed(UISupport.createToolbarButton(configureAssertionAction));
        toolbar.addFixed(UISupport.createToolbarButton(removeAssertionAction));
        toolbar.addFixed(UISupport.createToolbarButton(moveAssertionUpAction));
        toolbar.addFixed(UISupport.createToolbarButton(moveAssertionDownAction));
    }

    public Assertable getAssertable() {
        return assertable;
    }

    public AssertionList getAssertionList() {
        return assertionList;
    }

    protected Action getConfigureAction() {
        return configureAssertionAction;
    }

    /**
     * Tells the user what the failed assertion reported.
     */
    protected void selectError(AssertionError error) {
        UISupport.showErrorMessage(error.getMessage());
    }

    /**
     * The list when it holds assertions or when the empty state is off; the empty state otherwise.
     */
    protected void showCorrectCard() {
        boolean empty = assertionList.getModel().getSize() == 0;
        // For example, an empty list with the empty state off still shows the (empty) list card;
        // only both conditions together show the empty panel.
        cards.show(cardPanel, showEmptyState && empty ? EMPTY_CARD : LIST_CARD);
        // Adds and removals change the row count and may shift the selection, so the enabled
        // states are recomputed here as well.
        updateActions();
    }

    private void updateActions() {
        int selected = assertionList.getSelectedIndices().length;
        int index = assertionList.getSelectedIndex();
        // getSelectedValue is only reached when exactly one row is selected, so it is never null
        // here.
        configureAssertionAction.setEnabled(selected == 1 && assertionList.getSelectedValue().isConfigurable());
        removeAssertionAction.setEnabled(selected > 0);
        moveAssertionUpAction.setEnabled(selected == 1 && index > 0);
        // Example with three rows: a single selection at index 2 enables Up (2 > 0) but not Down
        // (2 < 2 is false); with two rows selected, only Remove stays enabled.
        moveAssertionDownAction.setEnabled(selected == 1 && index < assertionList.getModel().getSize() - 1);
    }

    /**
     * Whether the items the assertions ran against are filtered by an assertion's result.
     */
    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public void release() {
        assertionList.release();
    }

    private class AddAssertionAction extends AbstractAction {
        private final ReadyApiActions analyticsAction;

        AddAssertionAction(ReadyApiActions analyticsAction) {
            super("Add Assertion");
            putValue(SHORT_DESCRIPTION, "Adds an assertion");
            this.analyticsAction = analyticsAction;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object type = UISupport.prompt("Select the assertion to add", "Add Assertion",
                    TestAssertionRegistry.getAvailableAssertionNames());
            // The prompt returns null when the user cancels, so nothing is added or tracked.
            if (type == null) {
                return;
            }
            TestAssertion assertion = assertable.addAssertion(type.toString());
            // A null result means no assertion was added, so the selection is left alone and
            // nothing is tracked.
            if (assertion != null) {
                // Finds the new assertion's row by identity in the model and selects it.
                assertionList.setSelectedIndex(assertionList.getAssertionListModel().indexOf(assertion));
                Analytics.trackAction(analyticsAction, "Type", type.toString());
            }
        }
    }

    private class ConfigureAssertionAction extends AbstractAction {
        private final ReadyApiActions analyticsAction;

        ConfigureAssertionAction(ReadyApiActions analyticsAction) {
            super("Configure");
            putValue(SHORT_DESCRIPTION, "Configures the selected assertion");
            this.analyticsAction = analyticsAction;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            AssertionListItem<?> item = assertionList.getSelectedValue();
            // actionPerformed can also be called directly, as the list does on a double-click, so
            // the check is made again here instead of relying on the action's enabled state.
            if (item != null && item.isConfigurable()) {
                item.configure();
                Analytics.trackAction(analyticsAction);
            }
        }
    }

    private class RemoveAssertionAction extends AbstractAction {
        private final ReadyApiActions removeOne;
        private final ReadyApiActions removeSeveral;

        RemoveAssertionAction(ReadyApiActions removeOne, ReadyApiActions removeSeveral) {
            super("Remove");
            putValue(SHORT_DESCRIPTION, "Removes the selected assertions");
            this.removeOne = removeOne;
            this.removeSeveral = removeSeveral;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A fresh list taken before any removal, so the loop below is unaffected as removals
            // shrink the list's selection.
            List<TestAssertion> selected = assertionList.getSelectedAssertions();
            if (selected.isEmpty()) {
                return;
            }
            // One assertion is named in the question; for more, only the count is given, e.g.
            // "Remove the 3 selected assertions?".
            String question = selected.size() == 1 ? "Remove assertion [" + selected.get(0).getName() + "]?"
                    : "Remove the " + selected.size() + " selected assertions?";
            if (!UISupport.confirm(question, "Remove Assertion")) {
                return;
            }
            for (TestAssertion assertion : selected) {
                // Each removal reaches the model as an assertionRemoved event, which drops the row
                // and may switch to the empty card.
                assertable.removeAssertion(assertion);
            }
            // The single-removal analytics action is used for one assertion, the other for two or
            // more.
            Analytics.trackAction(selected.size() == 1 ? removeOne : removeSeveral);
        }
    }

    private class MoveAssertionAction extends AbstractAction {
        private final int offset;

        MoveAssertionAction(String name, String description, int offset) {
            super(name);
            putValue(SHORT_DESCRIPTION, description);
            this.offset = offset;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int index = assertionList.getSelectedIndex();
            int target = index + offset;
            // For example, the first row with offset -1 gives target -1 and returns; no selection
            // gives index -1 and returns; the last row moved down gives target equal to the size
            // and returns.
            if (index < 0 || target < 0 || target >= assertionList.getModel().getSize()) {
                return;
            }
            // The model moves the row when the assertable reports the move; the selection is then
            // put on the row's new place so repeated moves keep acting on the same assertion.
            assertable.moveAssertion(index, offset);
            assertionList.setSelectedIndex(target);
        }
    }
}
