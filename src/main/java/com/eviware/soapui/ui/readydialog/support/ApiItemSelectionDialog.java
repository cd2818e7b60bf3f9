/*
 * A modal dialog over the main frame that shows a description, an API tree supplied by the
 * subclass, and OK and Cancel buttons. OK takes the first selected tree item and keeps it only
 * when the subclass's isSelectable accepts it; Cancel clears the selection, and both buttons
 * dispose the dialog. Because the dialog is modal, getSelection gives the outcome once it has been
 * shown and closed.
 */
package com.eviware.soapui.ui.readydialog.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.welvitro.soapui.ui.components.ApisTreePanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Lets the user pick one API item in a tree, under a description; the selection is what was picked
 * when OK was pressed (null when cancelled or when the picked item is not a valid choice).
 */
public abstract class ApiItemSelectionDialog extends JDialog {
    /**
     * Protected so that subclasses can narrow or preset the tree.
     */
    protected final ApisTreePanel apisTree;
    /**
     * Stays null when the window is closed from its frame, since neither button listener runs
     * then.
     */
    private Object selection;

    protected ApiItemSelectionDialog(String title, String description, ApisTreePanel apisTree) {
        super(UISupport.getMainFrame(), title, true);
        this.apisTree = apisTree;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JTextArea descriptionArea = new JTextArea(description);
        descriptionArea.setEditable(false);
        descriptionArea.setOpaque(false);
        descriptionArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JButton okButton = new JButton("OK");
        okButton.setName("okButton");
        okButton.addActionListener(e -> {
            // Only the first of several selected items is considered, and an empty selection gives
            // null.
            ModelItem picked = apisTree.getSelectedItems().isEmpty() ? null : apisTree.getSelectedItems().get(0);
            selection = picked != null && isSelectable(picked) ? picked : null;
            dispose();
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> {
            selection = null;
            dispose();
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);

        getContentPane().add(descriptionArea, BorderLayout.NORTH);
        getContentPane().add(apisTree, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(500, 450);
    }

    protected abstract boolean isSelectable(ModelItem item);

    public Object getSelection() {
        return selection;
    }
}
