/*
 * Reads the assertion results of one MockResult when the component is built and shows them in a
 * read-only table. If there are none, a single label is shown instead. Each result becomes one
 * row, and the table is not updated if results change later.
 */
package com.welvitro.servicev.view.virt.inspectors;

import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.awt.BorderLayout;
import java.util.List;
import java.util.StringJoiner;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * How the virt's assertions judged one request: a row per assertion with its path, whether it
 * passed and the errors it reported.
 */
public class VirtAssertionInspector extends SvpInspectorPanel {

    static final String[] COLUMNS = {"Assertion", "Path", "Status", "Errors"};

    private final MockResult mockResult;

    public VirtAssertionInspector(MockResult mockResult) {
        super("Assertions", mockResult);
        this.mockResult = mockResult;
    }

    @Override
    protected JComponent buildComponent() {
        List<VirtAssertionResult> results = mockResult.getAssertionResults();
        JPanel panel = new JPanel(new BorderLayout());
        // A null list and an empty list are both shown as "no assertions ran".
        if (results == null || results.isEmpty()) {
            panel.add(new JLabel("No assertions ran on this request"), BorderLayout.NORTH);
            return panel;
        }
        DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (VirtAssertionResult result : results) {
            StringJoiner errors = new StringJoiner("; ");
            // The messages are joined with "; ": errors "missing id" and "bad date" give "missing
            // id; bad date", and no errors give an empty cell.
            for (AssertionError error : result.getErrors()) {
                errors.add(error.getMessage());
            }
            // The status comes from hasErrors, not from the joined error text.
            model.addRow(new Object[] {result.getAssertionName(), result.getPath(), result.hasErrors() ? "Failed" : "Passed",
                    errors.toString()});
        }
        panel.add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
        return panel;
    }
}
