/*
 * Renders each CheckComboStore with one reused JCheckBox that shows its text and check flag.
 * Highlighted rows get a red background with white text; other rows get white with black text.
 */
package com.welvitro.servicev.view.discovery;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class CheckComboRenderer implements ListCellRenderer {

	/**
	 * Shared across all cells; CheckCombo's listener also sets it directly.
	 */
	JCheckBox checkBox = new JCheckBox();

	@SuppressWarnings("rawtypes")
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		CheckComboStore checkBoxStore = (CheckComboStore) value;
		checkBox.setText(checkBoxStore.text);
		checkBox.setSelected(checkBoxStore.selected);
		checkBox.setBackground(isSelected ? Color.RED : Color.WHITE);
		checkBox.setForeground(isSelected ? Color.WHITE : Color.BLACK);
		return checkBox;
	}
}
