/*
 * Builds one selectable assertion option for a wizard and, while it is selected, can add the named
 * assertion to a target. The checkbox is created only in getComponent, so setSelected, isSelected
 * and copyFrom work only after getComponent has run. Subclasses supply their option controls
 * through fillContent and write them into the new assertion through applyExtraInfo. They may also
 * override verifyParams, which accepts everything here.
 */
package com.eviware.soapui.ui.readydialog.wizardpanels.wizardassertions;

import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CommonAssertionItem implements ItemListener {
	static final Color backgroundColor = GlobalStyles.Wizard.COMMON_ASSERTION_ITEM_BACKGROUND;

	private String title;
	private JCheckBox checkBox;
	private JPanel contentPanel;
	private MigLayout contentLayout = new MigLayout("wrap 1, left", "20[grow, fill]16", "0[grow, fill]0");
	MigLayout singleColumnLayout = new MigLayout("wrap 1, left", "20[grow, fill]16", "0[]8[]0");
	MigLayout tripleColumnLayout = new MigLayout("wrap 3, left", "20[]16[80!,fill]8[]16", "0[]0");
	MigLayout tripleColumnFillLayout = new MigLayout("wrap 3, left", "20[]8[grow, fill]16[88!]16", "0[32!]0");

	private String assertionName;

	CommonAssertionItem(String title, String assertionName) {
		this.title = title;
		this.assertionName = assertionName;
	}

	public void setSelected(boolean selected) {
		checkBox.setSelected(selected);
	}

	public boolean isSelected() {
		return checkBox.isSelected();
	}

	public boolean verifyParams() {
		return true;
	}

	/**
	 * Adds the assertion by its name first, then hands the returned instance to applyExtraInfo for
	 * configuring; the default hook adds nothing.
	 */
	public void applyAssertionTo(Assertable target) {
		TestAssertion assertion = target.addAssertion(assertionName);
		applyExtraInfo(assertion);
	}

	protected void applyExtraInfo(TestAssertion assertion) {
	}

	/**
	 * Each call makes a new checkbox and content panel and rebinds the fields to them, so the
	 * accessors follow the most recently built panel. The checkbox starts checked, so the content
	 * starts visible. hidemode 1 gives the hidden content zero size.
	 */
	public JPanel getComponent() {
		JPanel res = new JPanel();
		res.setLayout(new MigLayout("wrap 1, left, hidemode 1", "16[grow, fill]16", "16[]8[]8"));
		res.setBackground(backgroundColor);

		checkBox = new JCheckBox(title, true);
		checkBox.setBackground(backgroundColor);
		checkBox.setFont(checkBox.getFont().deriveFont(Font.BOLD));
		checkBox.addItemListener(this);

		res.add(checkBox);

		contentPanel = new JPanel();
		contentPanel.setLayout(contentLayout);
		contentPanel.setBackground(backgroundColor);

		res.add(contentPanel);

		contentPanel.setVisible(checkBox.isSelected());

		fillContent(contentPanel);
		return res;
	}

	public void copyFrom(CommonAssertionItem item) {
		boolean selected = item.isSelected();
		checkBox.setSelected(selected);
	}

	protected void fillContent(JPanel contentPanel) {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// The source is the checkbox registered in getComponent, so checking or unchecking it
		// shows or hides the option controls.
		contentPanel.setVisible(((JCheckBox) e.getSource()).isSelected());
	}
}
