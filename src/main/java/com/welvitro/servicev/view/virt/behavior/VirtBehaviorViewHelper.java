/*
 * Static helpers for the behavior views: they build fixed-width text fields, lay out a field with
 * its title and unit label, and check a text field's content against an inclusive numeric range,
 * showing an error dialog when the check fails.
 */
package com.welvitro.servicev.view.virt.behavior;

import com.eviware.soapui.support.UISupport;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class VirtBehaviorViewHelper {
	/**
	 * The 15-column width sets the field's preferred size. The listener fires when the user
	 * presses Enter in the field.
	 */
	public static TextField createTextField(String initValue, ActionListener actionListener) {
		TextField tf = TextFieldFactory.createTextField();
		tf.setColumns(15);
		tf.setText(initValue);
		tf.addActionListener(actionListener);

		return tf;
	}

	/**
	 * Returns true only when the source is a TextField whose text parses as a long within
	 * min..max, with both bounds inclusive. No value is stored here, so the caller parses and
	 * assigns. Out-of-range or unparsable text shows the error message. A non-TextField source
	 * returns false without a message.
	 */
	public static boolean validateAndAssignLong(Object source, long min, long max, String errorMessage) {
		if(source instanceof TextField) {
			String threadsString = ((TextField)source).getText();
			try {
				long newVal = Long.parseLong(threadsString);
				if ((newVal >= min) && (newVal <= max)) {
					return true;
				}
				UISupport.showErrorMessage(errorMessage);

			} catch (NumberFormatException ne) {
				UISupport.showErrorMessage(errorMessage);

			}
		}
		return false;
	}

	/**
	 * Behaves the same as the long variant. Text beyond the int range fails Integer.parseInt, so
	 * it gets the same error message as non-numeric text.
	 */
	public static boolean validateAndAssignInteger(Object source, int min, int max, String errorMessage) {
		if(source instanceof TextField) {
			String threadsString = ((TextField)source).getText();
			try {
				int newVal = Integer.parseInt(threadsString);
				if ((newVal >= min) && (newVal <= max)) {
					return true;
				}
				UISupport.showErrorMessage(errorMessage);

			} catch (NumberFormatException ne) {
				UISupport.showErrorMessage(errorMessage);

			}
		}
		return false;
	}

	public static JPanel createTitledTextFieldPanel(JLabel labelTitle, TextField tf, JLabel lblUnit) {

		JPanel titledTextFieldPanel = new JPanel();
		VirtBehaviorViewStyle.elementStyle(titledTextFieldPanel);

		// The field and its unit sit in one inner panel, so the unit stays next to the field as a
		// single element beside the title.
		final JPanel puller = new JPanel();
		VirtBehaviorViewStyle.subElementStyle(puller);

		puller.add(tf);
		puller.add(lblUnit);

		titledTextFieldPanel.add(labelTitle);
		titledTextFieldPanel.add(puller);

		return titledTextFieldPanel;
	}
}
