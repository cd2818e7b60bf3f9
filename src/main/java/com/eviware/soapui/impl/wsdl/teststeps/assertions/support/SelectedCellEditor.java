package com.eviware.soapui.impl.wsdl.teststeps.assertions.support;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * A check box editor of a table cell that reports each change of its state.
 */
public abstract class SelectedCellEditor extends DefaultCellEditor {
    public SelectedCellEditor() {
        super(new JCheckBox());
        JCheckBox checkBox = (JCheckBox) getComponent();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.addActionListener(e -> onEditorValueChanged(checkBox.isSelected()));
    }

    public abstract void onEditorValueChanged(boolean newValue);
}
