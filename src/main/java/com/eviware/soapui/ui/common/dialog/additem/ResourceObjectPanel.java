/*
 * Builds one row of the manage-resources dialog: a titled name field with a delete button, then a
 * titled strip with a check box for each operation name. The check boxes are kept by operation
 * name in insertion order, so getSelectedOperations reports ticked operations in the order they
 * were passed. Deletion is not carried out here; the button only hands this panel to whichever
 * DeleteResourceItemListener was set last.
 */
package com.eviware.soapui.ui.common.dialog.additem;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * One row of the manage-resources dialog: the resource name, a check box per operation and a
 * delete button.
 */
public class ResourceObjectPanel extends JPanel {
    private final TextField nameField = TextFieldFactory.createTextField();
    /**
     * Keyed by operation name in the order of propertyItems. A name repeated in that list keeps
     * one entry, mapped to its last box, though both boxes are added to the strip.
     */
    private final Map<String, JCheckBox> operationBoxes = new LinkedHashMap<>();
    private DeleteResourceItemListener deleteResourceItemListener;

    public ResourceObjectPanel(String itemName, String itemHint, String propertyTitle, List<String> propertyItems,
                               Set<String> defaultSelectedItems) {
        // Three columns with wrapping: the first row holds title, name field (which grows) and
        // delete button; the second holds the operations title and the check box strip spanning
        // the last two columns.
        super(new MigLayout("wrap 3", "0[]8[grow, fill]8[]0", "0[]6[]0"));
        setBackground(GlobalStyles.ManageResourcesDialog.BACKGROUND_COLOR);
        nameField.setHintText(itemHint);
        JButton deleteButton = new JButton("Delete");
        // The listener is read at click time, so it may be set after construction; with none set,
        // a click does nothing.
        deleteButton.addActionListener(e -> {
            if (deleteResourceItemListener != null) {
                deleteResourceItemListener.onDeleteResourceItem(this);
            }
        });
        add(LabelFactory.createSubTitle(itemName));
        add(nameField);
        add(deleteButton);
        JPanel operations = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        operations.setOpaque(false);
        // A null list gives an empty strip, and a null default set leaves every box unticked.
        if (propertyItems != null) {
            for (String item : propertyItems) {
                JCheckBox box = new JCheckBox(item, defaultSelectedItems != null && defaultSelectedItems.contains(item));
                box.setOpaque(false);
                operationBoxes.put(item, box);
                operations.add(box);
            }
        }
        add(LabelFactory.createSubTitle(propertyTitle));
        add(operations, "span 2");
    }

    public String getResourceName() {
        return nameField.getText();
    }

    public Set<String> getSelectedOperations() {
        // A fresh set is built on each call from the current box states; it is empty when nothing
        // is ticked.
        Set<String> selected = new LinkedHashSet<>();
        operationBoxes.forEach((item, box) -> {
            if (box.isSelected()) {
                selected.add(item);
            }
        });
        return selected;
    }

    public void setDeleteResourceItemListener(DeleteResourceItemListener deleteResourceItemListener) {
        this.deleteResourceItemListener = deleteResourceItemListener;
    }

    public void setFocus() {
        nameField.requestFocusInWindow();
    }
}
