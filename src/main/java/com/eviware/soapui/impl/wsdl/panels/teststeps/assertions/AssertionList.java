/*
 * Shows an assertable's assertions as a multi-select list whose rows come from an
 * AssertionListModel created here and fed by the assertable's events. Each row is painted with its
 * item's label and icon. A double-click on the selected row either hands the first error of a
 * failed message assertion to the error handler or runs the configure action. Call release when
 * the list is dropped so the model stops listening to the assertable.
 */
package com.eviware.soapui.impl.wsdl.panels.teststeps.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.model.testsuite.TestAssertion;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * The assertions of an assertable as a list. A double-click on a failed assertion hands its first
 * error to the error handler; on another configurable one it runs the configure action.
 */
public class AssertionList extends JList<AssertionListItem<?>> {
    private final Assertable assertable;
    private final AssertionListModel assertionListModel;

    /**
     * Makes the row of each assertion.
     */
    public interface AssertionListItemFactory {
        /**
         * Lets a panel supply its own row class; the model calls it for each assertion when it is
         * built and for each one added, inserted or moved afterwards.
         */
        AssertionListItem<?> createAssertionListItem(AssertionList assertionList, TestAssertion testAssertion);
    }

    public AssertionList(Assertable assertable, Action configureAction, Consumer<AssertionError> errorHandler,
                         AssertionListItemFactory itemFactory) {
        this.assertable = assertable;
        // The model fills itself from the assertable at construction, so the list has rows as soon
        // as setModel runs.
        this.assertionListModel = new AssertionListModel(this, assertable, itemFactory);
        setModel(assertionListModel);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                // The super call keeps the default selection colours and focus border; only the
                // text and icon are then replaced.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                AssertionListItem<?> item = (AssertionListItem<?>) value;
                setText(item.getLabel());
                setIcon(item.getIcon());
                return this;
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // With several rows selected, getSelectedValue returns the one with the lowest
                // index, so the double-click acts on that one.
                if (e.getClickCount() != 2 || getSelectedValue() == null) {
                    return;
                }
                TestAssertion assertion = getSelectedValue().getAssertion();
                // Only message assertions expose errors here; any other kind goes straight to the
                // configure branch.
                AssertionError[] errors = assertion instanceof WsdlMessageAssertion ? ((WsdlMessageAssertion) assertion).getErrors() : null;
                // Errors take precedence: a failed assertion that is also configurable shows its
                // first error rather than opening its configuration.
                if (errors != null && errors.length > 0) {
                    errorHandler.accept(errors[0]);
                } else if (getSelectedValue().isConfigurable() && configureAction != null) {
                    configureAction.actionPerformed(new ActionEvent(AssertionList.this, ActionEvent.ACTION_PERFORMED, "configure"));
                }
            }
        });
    }

    public Assertable getAssertable() {
        return assertable;
    }

    public AssertionListModel getAssertionListModel() {
        return assertionListModel;
    }

    public List<TestAssertion> getSelectedAssertions() {
        // A new list in the rows' list order, so callers can change the assertable while iterating
        // it.
        List<TestAssertion> result = new ArrayList<>();
        for (AssertionListItem<?> item : getSelectedValuesList()) {
            result.add(item.getAssertion());
        }
        return result;
    }

    public void release() {
        assertionListModel.release();
    }
}
