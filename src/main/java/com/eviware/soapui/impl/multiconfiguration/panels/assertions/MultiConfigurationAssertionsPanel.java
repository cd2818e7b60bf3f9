/*
 * Each assertion row reads its text from the step's assertion results support whenever it is
 * painted, choosing a per-message form, an aggregated-statistics form, or the plain status. Every
 * list item adds a shared property listener to its assertion when it is built and records that
 * assertion; release removes those listeners before the parent panel releases. The filter popup,
 * added only when a handler is given, passes the chosen menu label and the clicked row's assertion
 * to the handler.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.assertions;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.multiconfiguration.AssertionResultsSupport;
import com.eviware.soapui.impl.multiconfiguration.MultipleMessagesAssertionResult;
import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.impl.wsdl.panels.teststeps.AssertionsPanel;
import com.eviware.soapui.impl.wsdl.panels.teststeps.assertions.AssertionFilterHandler;
import com.eviware.soapui.impl.wsdl.panels.teststeps.assertions.AssertionList;
import com.eviware.soapui.impl.wsdl.panels.teststeps.assertions.AssertionListItem;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.model.testsuite.MultipleMessageStatisticsAggregator;
import com.eviware.soapui.model.testsuite.TestAssertion;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Assertions of an API Connection step, evaluated against every message: with a message selected
 * each line shows the assertion's result for that message, otherwise its overall status with the
 * passed and failed counts. With a filter handler, an assertion's popup menu filters the messages
 * by its result.
 */
public class MultiConfigurationAssertionsPanel extends AssertionsPanel {
    /**
     * These labels double as the choice values: the handler receives the clicked label itself.
     */
    static final String SHOW_PASSED = "Show: Passed";
    static final String SHOW_FAILED = "Show: Failed";
    static final String SHOW_ALL = "Show: All";

    /**
     * Whether the per-message line starts with a one-based message number.
     */
    private final boolean showMessageIndex;
    /**
     * Whether the overall line uses the assertion's statistics aggregator, when it has one.
     */
    private final boolean showStatistics;
    /**
     * Assertions that had the listener added by a list item, kept so that release can remove each
     * listener.
     */
    private List<TestAssertion> followedAssertions;
    private PropertyChangeListener assertionChangeListener;

    public MultiConfigurationAssertionsPanel(ProMultiConfigurationTestStep testStep, boolean showEmptyState,
                                             ReadyApiActions addAction, ReadyApiActions configureAction,
                                             ReadyApiActions removeAction, ReadyApiActions removeAllAction,
                                             boolean showMessageIndex, boolean showStatistics,
                                             @Nullable AssertionFilterHandler filterHandler) {
        super(testStep, showEmptyState, addAction, configureAction, removeAction, removeAllAction);
        this.showMessageIndex = showMessageIndex;
        this.showStatistics = showStatistics;
        if (filterHandler != null) {
            // Both press and release are handled because platforms differ in which of them is the
            // popup trigger. showFilterMenu ignores whichever event is not the trigger.
            assertionList.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    showFilterMenu(e, filterHandler);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    showFilterMenu(e, filterHandler);
                }
            });
        }
    }

    /**
     * Each row follows its assertion's changes (status, errors, statistics) so the list repaints.
     */
    @Override
    protected void initListAndModel() {
        // Both the list and the listener must exist before the AssertionList is built, because
        // each item the list creates adds the listener and records its assertion.
        followedAssertions = new ArrayList<>();
        // The repaint is posted to the event dispatch thread, so a change fired from any thread
        // repaints safely for Swing.
        assertionChangeListener = e -> SwingUtilities.invokeLater(() -> assertionList.repaint());
        assertionList = new AssertionList(getAssertable(), getConfigureAction(), this::selectError,
                (list, assertion) -> new MessagesAssertionListItem(list, assertion));
    }

    private void showFilterMenu(MouseEvent e, AssertionFilterHandler filterHandler) {
        int index = assertionList.locationToIndex(e.getPoint());
        // Does nothing unless the event is the popup trigger and lands on a row; locationToIndex
        // gives -1 on an empty list.
        if (!e.isPopupTrigger() || index < 0) {
            return;
        }
        TestAssertion assertion = assertionList.getModel().getElementAt(index).getAssertion();
        JPopupMenu menu = new JPopupMenu();
        // While filtered, only Show: All is offered; otherwise the menu offers Show: Passed and
        // Show: Failed.
        for (String choice : isFiltered() ? new String[]{SHOW_ALL} : new String[]{SHOW_PASSED, SHOW_FAILED}) {
            JMenuItem item = new JMenuItem(choice);
            // Show: All stays enabled while filtered so the filter can always be cleared. The
            // passed and failed choices are enabled only when the handler allows a filter.
            item.setEnabled(isFiltered() || filterHandler.canShowFilter());
            // The assertion and the label are captured when the menu is built, so the handler gets
            // the row that was clicked.
            item.addActionListener(event -> filterHandler.filterItems(assertion, choice));
            menu.add(item);
        }
        menu.show(assertionList, e.getX(), e.getY());
    }

    /**
     * The line of an assertion: for the selected message its result there, otherwise its status
     * over all messages with the passed and failed counts.
     */
    public String getAssertionText(TestAssertion assertion) {
        // Assertions without per-message results show only their name.
        if (!(assertion instanceof WsdlMessageAssertion)) {
            return assertion.getName();
        }
        WsdlMessageAssertion messageAssertion = (WsdlMessageAssertion) assertion;
        AssertionResultsSupport resultsSupport = ((ProMultiConfigurationTestStep) getAssertable()).getAssertionResultsSupport();
        MultipleMessagesAssertionResult result = resultsSupport.getAssertionResult(assertion.getName());
        int selected = resultsSupport.getSelectedMessageAssertionResultIndex();
        // The per-message form needs a stored result for this assertion, a selection, and a
        // selected index below the result count. For example, a selection of 4 with only 3 results
        // falls through to the overall form.
        if (result != null && selected != AssertionResultsSupport.NO_SELECTED_MESSAGE && selected < result.getMessagesCount()) {
            // The stored index is zero-based, so selection 0 shows as message 1.
            String prefix = showMessageIndex ? "[message " + (selected + 1) + "] " : "";
            return prefix + messageAssertion.getLabel() + " - " + result.get(selected).getAssertionStatus();
        }
        MultipleMessageStatisticsAggregator aggregator = messageAssertion.getMultipleMessageStatisticsAggregator();
        // The aggregator's own text supplies the passed and failed counts shown in parentheses.
        if (showStatistics && aggregator != null) {
            return messageAssertion.getLabel() + " - " + aggregator.getStatus() + " (" + aggregator + ")";
        }
        // Fallback when statistics are off or the assertion has no aggregator.
        return messageAssertion.getLabel() + " - " + messageAssertion.getStatus();
    }

    @Override
    public void release() {
        // The listeners come off before the parent release, so the assertions no longer repaint a
        // released list.
        for (TestAssertion assertion : followedAssertions) {
            assertion.removePropertyChangeListener(assertionChangeListener);
        }
        followedAssertions.clear();
        super.release();
    }

    private class MessagesAssertionListItem extends AssertionListItem<TestAssertion> {
        MessagesAssertionListItem(AssertionList assertionList, TestAssertion assertion) {
            super(assertionList, assertion);
            // Each item subscribes when it is created, and its assertion is recorded so that
            // release can unsubscribe it.
            assertion.addPropertyChangeListener(assertionChangeListener);
            followedAssertions.add(assertion);
        }

        @Override
        public String getLabel() {
            // Recomputed on every call, so the label follows the current selection and results
            // each time the list repaints.
            return getAssertionText(getAssertion());
        }
    }
}
