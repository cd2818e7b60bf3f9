/*
 * Mirrors the assertable's assertion list as rows: it copies the assertions at construction, then
 * registers as the assertable's assertions listener and applies each add, insert, move and removal
 * to its own rows. Each change updates the rows first, then fires the Swing list event so the list
 * repaints, then tells the data listeners, so by the time they run getSize already reflects the
 * change. release undoes the registration and drops the data listeners.
 */
package com.eviware.soapui.impl.wsdl.panels.teststeps.assertions;

import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionsListener;
import com.eviware.soapui.model.testsuite.TestAssertion;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * The rows of an assertion list, one per assertion of the assertable in its order; it follows the
 * assertable's changes and passes them on to its data listeners.
 */
public class AssertionListModel extends AbstractListModel<AssertionListItem<?>> implements AssertionsListener {
    private final AssertionList assertionList;
    private final Assertable assertable;
    private final AssertionList.AssertionListItemFactory itemFactory;
    /**
     * Kept in the same order as the assertable's list, so a row index equals the assertion's index
     * there.
     */
    private final List<AssertionListItem<?>> items = new ArrayList<>();
    private final List<AssertionListDataListener> dataListeners = new ArrayList<>();

    AssertionListModel(AssertionList assertionList, Assertable assertable, AssertionList.AssertionListItemFactory itemFactory) {
        this.assertionList = assertionList;
        this.assertable = assertable;
        this.itemFactory = itemFactory;
        for (TestAssertion assertion : assertable.getAssertionList()) {
            items.add(itemFactory.createAssertionListItem(assertionList, assertion));
        }
        // Registered only after the rows are filled from the current assertions.
        assertable.addAssertionsListener(this);
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public AssertionListItem<?> getElementAt(int index) {
        return items.get(index);
    }

    public int indexOf(TestAssertion assertion) {
        for (int i = 0; i < items.size(); i++) {
            // Compares by identity, so a distinct but equal assertion is not found; an absent one
            // gives -1.
            if (items.get(i).getAssertion() == assertion) {
                return i;
            }
        }
        return -1;
    }

    public void addAssertionListDataListener(AssertionListDataListener listener) {
        dataListeners.add(listener);
    }

    public void removeAssertionListDataListener(AssertionListDataListener listener) {
        dataListeners.remove(listener);
    }

    @Override
    public void assertionAdded(TestAssertion assertion) {
        items.add(itemFactory.createAssertionListItem(assertionList, assertion));
        // The appended row's index; with three rows before the add this fires 3 to 3.
        fireIntervalAdded(this, items.size() - 1, items.size() - 1);
        // Listeners are called over a copy so one can remove itself during the loop without a
        // ConcurrentModificationException.
        for (AssertionListDataListener listener : new ArrayList<>(dataListeners)) {
            listener.assertionAdded(assertion);
        }
    }

    @Override
    public void assertionInserted(TestAssertion assertion, int index) {
        // Uses the index the assertable reports, which must lie within 0 to the current row count.
        items.add(index, itemFactory.createAssertionListItem(assertionList, assertion));
        fireIntervalAdded(this, index, index);
        for (AssertionListDataListener listener : new ArrayList<>(dataListeners)) {
            listener.assertionInserted(assertion, index);
        }
    }

    /**
     * The assertion (the one now at its new place) moved by the offset; its row moves with it.
     */
    @Override
    public void assertionMoved(TestAssertion assertion, int offset) {
        int to = assertable.getAssertionList().indexOf(assertion);
        // The assertable has already moved it, so its old place is derived back: moved up by one
        // (offset -1) to index 1 gives from = 1 - (-1) = 2.
        int from = to - offset;
        // An assertion not in the assertable, or an old place outside the rows, leaves the rows
        // unchanged and tells no listener.
        if (to < 0 || from < 0 || from >= items.size()) {
            return;
        }
        items.remove(from);
        items.add(to, itemFactory.createAssertionListItem(assertionList, assertion));
        // Every row between the two places shifts by one, so the whole span is reported; from 2 to
        // 0 fires 0 to 2.
        fireContentsChanged(this, Math.min(from, to), Math.max(from, to));
        for (AssertionListDataListener listener : new ArrayList<>(dataListeners)) {
            // Listeners receive the new index, not the offset.
            listener.assertionMoved(assertion, to);
        }
    }

    @Override
    public void assertionRemoved(TestAssertion assertion) {
        int index = indexOf(assertion);
        // Removal of an assertion that has no row is ignored, with no event fired.
        if (index < 0) {
            return;
        }
        items.remove(index);
        fireIntervalRemoved(this, index, index);
        for (AssertionListDataListener listener : new ArrayList<>(dataListeners)) {
            listener.assertionRemoved(assertion);
        }
    }

    void release() {
        assertable.removeAssertionsListener(this);
        dataListeners.clear();
    }
}
