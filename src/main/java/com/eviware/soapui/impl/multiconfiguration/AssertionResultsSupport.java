/*
 * Stores the results of each named assertion of one Assertable across several messages, along with
 * the index of the message currently selected. The constructor registers this object as an
 * assertions listener, so removing an assertion also drops its stored result. Callers should call
 * release() when done to unregister it.
 */
package com.eviware.soapui.impl.multiconfiguration;

import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionsListener;
import com.eviware.soapui.model.testsuite.TestAssertion;

import java.util.HashMap;
import java.util.Map;

public class AssertionResultsSupport implements AssertionsListener {
    /**
     * Sentinel for the selected index, meaning no message is selected; the constructor and
     * clearAssertionResults both reset the index to it.
     */
    public static final int NO_SELECTED_MESSAGE = -1;

    private final Assertable assertable;
    private final Map<String, MultipleMessagesAssertionResult> assertionResults;
    private int selectedMessageAssertionResultIndex;

    public AssertionResultsSupport(Assertable assertable) {
        this.assertable = assertable;
        this.assertable.addAssertionsListener(this);
        assertionResults = new HashMap<>();
        selectedMessageAssertionResultIndex = NO_SELECTED_MESSAGE;

    }

    public MultipleMessagesAssertionResult getAssertionResult(String assertionName) {
        // An unknown name yields a new empty result that is not put in the map, so changes made to
        // it are not kept.
        return assertionResults.containsKey(assertionName) ? assertionResults.get(assertionName) : new MultipleMessagesAssertionResult();
    }

    public void clearAssertionResults() {
        selectedMessageAssertionResultIndex = NO_SELECTED_MESSAGE;
        assertionResults.clear();
    }

    /**
     * The first save for a name stores a new result built from this status and these errors. Each
     * later save for the same name calls add on that stored result, so one entry gathers the
     * outcomes of many messages. The stored object is returned in both cases.
     */
    public MultipleMessagesAssertionResult saveAssertionResult(final String assertionName, final Assertable.AssertionStatus assertionStatus, final com.eviware.soapui.model.testsuite.AssertionError[] assertionErrors) {
        if (assertionResults.containsKey(assertionName)) {
            final MultipleMessagesAssertionResult particularAssertionResult = assertionResults.get(assertionName);
            particularAssertionResult.add(assertionStatus, assertionErrors);
            return particularAssertionResult;
        }

        final MultipleMessagesAssertionResult newAssertionResult = new MultipleMessagesAssertionResult(assertionStatus, assertionErrors);

        assertionResults.put(assertionName, newAssertionResult);

        return newAssertionResult;
    }

    @Override
    public void assertionAdded(TestAssertion assertion) {

    }

    @Override
    public void assertionRemoved(TestAssertion assertion) {
        // Results are keyed by assertion name, so this is the only listener event that changes the
        // stored results.
        assertionResults.remove(assertion.getName());
    }

    @Override
    public void assertionMoved(TestAssertion assertion, int i) {

    }

    @Override
    public void assertionInserted(TestAssertion assertion, int i) {

    }

    /**
     * Undoes the registration made in the constructor; until this runs, the assertable keeps a
     * reference to this object.
     */
    public void release() {
        assertable.removeAssertionsListener(this);
    }

    public int getSelectedMessageAssertionResultIndex() {
        return selectedMessageAssertionResultIndex;
    }

    public void setSelectedMessageAssertionResultIndex(int selectedMessageAssertionResultIndex) {
        // There is no range check, so any int is accepted, including NO_SELECTED_MESSAGE.
        this.selectedMessageAssertionResultIndex = selectedMessageAssertionResultIndex;
    }
}
