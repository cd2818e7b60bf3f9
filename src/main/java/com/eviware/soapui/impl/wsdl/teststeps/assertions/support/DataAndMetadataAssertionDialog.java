package com.eviware.soapui.impl.wsdl.teststeps.assertions.support;

import com.eviware.soapui.assertion.messagecontent.MessageContent;
import com.eviware.soapui.impl.wsdl.support.CompressedStringSupport;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.support.dataandmetadata.DataAndMetadataContentTree;
import com.eviware.soapui.support.UISupport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Sets up a Data &amp; Metadata assertion: the tree table of the stored original message (Name,
 * Validation, Valid Value, Current Value, Active), whose edits make and change the checked
 * elements; below it the outcome of comparing them with the current message. Without content it
 * only says there is nothing to build the assertion from.
 */
public class DataAndMetadataAssertionDialog extends JDialog {
    private final MessageContent messageContent;
    private final JTextArea result = new JTextArea(3, 60);
    private DataAndMetadataContentTree tree;
    private boolean approved;

    public DataAndMetadataAssertionDialog(MessageContent messageContent, Supplier<Boolean> useReceivedData) {
        super(UISupport.getMainFrame(), "Data & Metadata Assertion", true);
        this.messageContent = messageContent;
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (messageContent == null) {
            add(new JLabel("  There is no XML or JSON message to build the assertion from.  "), BorderLayout.CENTER);
        } else {
            tree = new DataAndMetadataContentTree(messageContent,
                    messageContent.getAssertable() == null ? null : messageContent.getAssertable().getModelItem());
            tree.setContent(original());
            // each edit of the table re-compares; its outcome shows below
            tree.getModel().addTableModelListener(e -> showResult());
            add(new JScrollPane(tree), BorderLayout.CENTER);
            result.setEditable(false);
            add(new JScrollPane(result), BorderLayout.SOUTH);
            if (useReceivedData != null) {
                JButton received = new JButton("Use Received Data");
                received.addActionListener(e -> {
                    if (useReceivedData.get()) {
                        tree.setContent(original());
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
        showResult();
        tree.repaint();
    }

    private void showResult() {
        result.setText(messageContent.getCompareResult().toString().trim());
    }

    /**
     * The stored original message, the structure of the table; "" when none is stored.
     */
    private String original() {
        return messageContent.getConfig().getOriginalMessage() == null ? ""
                : CompressedStringSupport.getString(messageContent.getConfig().getOriginalMessage());
    }
}
