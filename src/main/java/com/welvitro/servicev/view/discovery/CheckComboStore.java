/*
 * Mutable label and check flag for one combo entry.
 */
package com.welvitro.servicev.view.discovery;

class CheckComboStore {
	String text;
	Boolean selected;

	public CheckComboStore(String text, Boolean selected) {
		this.text = text;
		this.selected = selected;
	}
}
