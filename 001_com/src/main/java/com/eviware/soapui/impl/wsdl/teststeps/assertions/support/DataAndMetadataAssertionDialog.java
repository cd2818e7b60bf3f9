package com.eviware.soapui.impl.wsdl.teststeps.assertions.support;

import com.eviware.soapui.assertion.messagecontent.MessageContent;
import com.eviware.soapui.assertion.messagecontent.MessageContentElement;
import com.eviware.soapui.assertion.messagecontent.Operator;
import com.eviware.soapui.impl.wsdl.support.CompressedStringSupport;
import com.eviware.soapui.support.UISupport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Sets up a Data &amp; Metadata assertion: one row per element and attribute of the stored original
 * message (Name, Validation, Valid Value, Current Value, Active). Checking Active on a row adds it to
 * the checked elements; each edit re-compares against the current message. Without content it only
 * says there is nothing to build the assertion from.
 */
public class DataAndMetadataAssertionDialog extends JDialog {
    private static final String[] COLUMNS = {"Name", "Validation", "Valid Value", "Current Value", "Active"};

    private final MessageContent messageContent;
    private final List<String> xpaths = new ArrayList<>();
    private final JTextArea result = new JTextArea(3, 60);
    private RowsModel model;
    private boolean approved;

    public DataAndMetadataAssertionDialog(MessageContent messageContent, Supplier<Boolean> useReceivedData) {
        super(UISupport.getMainFrame(), "Data & Metadata Assertion", true);
        this.messageContent = messageContent;
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (messageContent == null) {
            add(new JLabel("  There is no XML or JSON message to build the assertion from.  "), BorderLayout.CENTER);
        } else {
            loadRows();
            model = new RowsModel();
            JTable table = new JTable(model);
            table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox<>(Operator.values())));
            add(new JScrollPane(table), BorderLayout.CENTER);
            result.setEditable(false);
            add(new JScrollPane(result), BorderLayout.SOUTH);
            if (useReceivedData != null) {
                JButton received = new JButton("Use Received Data");
                received.addActionListener(e -> {
                    if (useReceivedData.get()) {
                        loadRows();
                        refresh();
                    }
                });
                buttons.add(received);
            }
            refresh();
        }
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> close(true));
        buttons.add(ok);
        if (messageContent != null) {
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> close(false));
            buttons.add(cancel);
        }
        add(buttons, BorderLayout.NORTH);
        pack();
        UISupport.centerDialog(this);
    }

    public boolean isApproved() {
        return approved;
    }

    private void close(boolean approve) {
        approved = approve;
        setVisible(false);
        dispose();
    }

    private void refresh() {
        messageContent.recompare();
        result.setText(messageContent.getCompareResult().toString().trim());
        model.fireTableDataChanged();
    }

    /**
     * The rows: the paths of the stored original, then the checked elements it lacks.
     */
    private void loadRows() {
        xpaths.clear();
        if (messageContent.getConfig().getOriginalMessage() != null) {
            collectPaths(CompressedStringSupport.getString(messageContent.getConfig().getOriginalMessage()));
        }
        for (MessageContentElement element : messageContent.getMessageList()) {
            if (!xpaths.contains(element.getXpath())) {
                xpaths.add(element.getXpath());
            }
        }
    }

    private void collectPaths(String xml) {
        XmlCursor cursor;
        try {
            cursor = XmlObject.Factory.parse(xml).newCursor();
        } catch (XmlException e) {
            return;
        }
        Map<String, String> prefixes = new LinkedHashMap<>();
        List<String> steps = new ArrayList<>();
        if (cursor.toFirstChild()) {
            collectPaths(cursor, "", prefixes, steps);
        }
        cursor.dispose();
        StringBuilder prolog = new StringBuilder();
        prefixes.forEach((uri, prefix) -> prolog.append("declare namespace ").append(prefix).append("='").append(uri).append("'; "));
        for (String step : steps) {
            xpaths.add(prefixes.isEmpty() ? step : prolog + "." + step);
        }
    }

    private void collectPaths(XmlCursor cursor, String parent, Map<String, String> prefixes, List<String> paths) {
        // repeated siblings share one path (the engine's paths have no positions); its value is the
        // first one's
        String path = parent + "/" + name(cursor, prefixes);
        addOnce(paths, path);
        if (cursor.toFirstAttribute()) {
            do {
                addOnce(paths, path + "/@" + name(cursor, prefixes));
            } while (cursor.toNextAttribute());
            cursor.toParent();
        }
        if (cursor.toFirstChild()) {
            do {
                collectPaths(cursor, path, prefixes, paths);
            } while (cursor.toNextSibling());
            cursor.toParent();
        }
    }

    private static void addOnce(List<String> paths, String path) {
        if (!paths.contains(path)) {
            paths.add(path);
        }
    }

    private static String name(XmlCursor cursor, Map<String, String> prefixes) {
        String uri = cursor.getName().getNamespaceURI();
        if (uri.isEmpty()) {
            return cursor.getName().getLocalPart();
        }
        return prefixes.computeIfAbsent(uri, u -> "ns" + (prefixes.size() + 1)) + ":" + cursor.getName().getLocalPart();
    }

    private class RowsModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return xpaths.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return column == 4 ? Boolean.class : Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 4 || ((column == 1 || column == 2) && messageContent.getByXpath(xpaths.get(row)) != null);
        }

        @Override
        public Object getValueAt(int row, int column) {
            String xpath = xpaths.get(row);
            MessageContentElement element = messageContent.getByXpath(xpath);
            switch (column) {
                case 0:
                    // shown without the namespace declarations
                    return (messageContent.isFailed(xpath) ? "[failed] " : "") + xpath.substring(xpath.lastIndexOf("; ") + 1).trim();
                case 1:
                    return element == null ? null : MessageContentTreeModel.invertAccordingToColumns(element.getOperator());
                case 2:
                    return element == null ? null : element.getExpectedValue();
                case 3:
                    return messageContent.selectFromCurrent(xpath);
                default:
                    return element != null && element.isEnabled();
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            String xpath = xpaths.get(row);
            MessageContentElement element = messageContent.getByXpath(xpath);
            if (column == 4 && element == null) {
                if (Boolean.TRUE.equals(value)) {
                    String current = messageContent.selectFromCurrent(xpath);
                    messageContent.addElement(xpath, current, null, current != null);
                }
            } else if (column == 4) {
                element.setEnabled((Boolean) value);
            } else if (column == 1) {
                element.setOperator(MessageContentTreeModel.invertAccordingToColumns((Operator) value));
            } else if (column == 2) {
                element.setExpectedValue((String) value);
            }
            refresh();
        }
    }
}
