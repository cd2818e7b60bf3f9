/*
 * Edits the network part of the constraints: a bandwidth preset combo box and two validated text
 * fields for latency and congestion. Each text field commits on Enter or on a permanent focus
 * loss. Valid text is written to the constraints, while rejected text is replaced by the stored
 * value and focus is requested back. A property-change listener is registered during construction
 * and again in addNotify, and removed in removeNotify; it copies latency and congestion changes
 * from the constraints into the fields. The combo box is seeded once from the stored output
 * bandwidth and after that only writes.
 */
package com.welvitro.servicev.view.virt.behavior;

import com.eviware.soapui.ready.virt.constraints.VirtConstraintsImpl;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;
import com.welvitro.soapui.ui.components.textfield.TextField;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NetworkPanel extends JPanel {

	/**
	 * These strings are also the combo items, and setSelectedItem matches by equals, so
	 * getInitialBandwidthItem must return one of them exactly.
	 */
	public static final String SPEED_UNLIMITED = "Unlimited";
	public static final String SPEED_100 = "100 Mbit/s";
	public static final String SPEED_50 = "50 Mbit/s";
	public static final String SPEED_10 = "10 Mbit/s";
	public static final String SPEED_1 = "1 Mbit/s";

	private static final String CONNECTION_BANDWIDTH_LABEL_TEXT = "Connection Bandwidth";
	/**
	 * The order must match the indexes 0..4 in the combo box's action listener.
	 */
	private static final String[] CONNECTION_BANDWIDTH_ITEMS = {
			SPEED_UNLIMITED, SPEED_100, SPEED_50, SPEED_10, SPEED_1
	};

	/**
	 * 1 Mbit/s is 1,000,000 bits / 8 = 125,000 bytes/s. This gives 10 -> 1,250,000, 50 ->
	 * 6,250,000 and 100 -> 12,500,000.
	 */
	private static final int ONE_MEGABIT_PER_SEC_IN_BYTES = 125 * 1000;
	private static final int TEN_MEGABIT_PER_SEC_IN_BYTES = 10 * ONE_MEGABIT_PER_SEC_IN_BYTES;
	private static final int FIFTY_MEGABIT_PER_SEC_IN_BYTES = 50 * ONE_MEGABIT_PER_SEC_IN_BYTES;
	private static final int HUNDRED_MEGABIT_PER_SEC_IN_BYTES = 100 * ONE_MEGABIT_PER_SEC_IN_BYTES;

	private static final String LATENCY_LABEL_TEXT = "Latency";
	private static final String LATENCY_PROP_NAME = "latency";
	private static final String LATENCY_ERROR_MESSAGE = "Please enter integer number greater or equal 0!";
	private static final String LATENCY_UNIT_TEXT = "ms";

	private static final String CONGESTION_LABEL_TEXT = "Congestion";
	private static final String CONGESTION_PROP_NAME = "congestion";
	private static final String CONGESTION_ERROR_MESSAGE = "Please enter integer number in range 0 to 100!";
	private static final String CONGESTION_UNIT_TEXT = "%";

	private VirtConstraintsImpl constraints;

	private TextField latency;
	private TextField congestion;

	/**
	 * The constructor builds the whole UI at once and reads the constraints while doing so, so the
	 * argument must not be null.
	 */
	public NetworkPanel(VirtConstraintsImpl constrains) {
		this.constraints = constrains;
		buildUI();
	}

	private void buildUI() {
		VirtBehaviorViewStyle.verticalStyle(this);

		final JPanel connectionPanel = new JPanel();
		VirtBehaviorViewStyle.elementStyle(connectionPanel);

		final JLabel connectionBandwidthTitle = LabelFactory.createDefaultLabel(CONNECTION_BANDWIDTH_LABEL_TEXT);
		connectionBandwidthTitle.setAlignmentX(JLabel.LEFT_ALIGNMENT);

		// A default GridLayout with a single child stretches the combo box to fill the wrapper.
		final JPanel puller = new JPanel(new GridLayout());
		puller.add(createConnectionBandwidthCombo());

		connectionPanel.add(connectionBandwidthTitle);
		connectionPanel.add(puller);

		add(connectionPanel);
		add(createLatencyPanel());
		add(createCongestionPanel());
		// This runs last because the listener writes into latency and congestion, which exist only
		// after their panels are created.
		applyPropertyListeners();
	}

	/**
	 * Picks the smallest preset at or above the stored output bandwidth, with -1 meaning
	 * unlimited. For example, 200,000 bytes/s shows as "10 Mbit/s". Anything above 50 Mbit/s,
	 * including above 100, shows as "100 Mbit/s". Zero and other negatives show as "1 Mbit/s".
	 * Input bandwidth is not consulted.
	 */
	private String getInitialBandwidthItem() {
		// The empty start value never survives, because the chain below ends in an else that
		// assigns a preset.
		String result = "";

		if(constraints.getOutputBandwidth() == -1) {
			result = SPEED_UNLIMITED;
		} else if(constraints.getOutputBandwidth() <= ONE_MEGABIT_PER_SEC_IN_BYTES) {
			result = SPEED_1;
		} else if(constraints.getOutputBandwidth() <= TEN_MEGABIT_PER_SEC_IN_BYTES) {
			result = SPEED_10;
		} else if(constraints.getOutputBandwidth() <= FIFTY_MEGABIT_PER_SEC_IN_BYTES) {
			result = SPEED_50;
		} else {
			result = SPEED_100;
		}

		return result;
	}

	private ComboBox createConnectionBandwidthCombo() {
		final ComboBox comboBox = ComboBoxFactory.createComboBox(new DefaultComboBoxModel(CONNECTION_BANDWIDTH_ITEMS));
		// Selected before the listener is attached, so showing the nearest preset leaves the stored
		// bandwidths as they are.
		comboBox.setSelectedItem(getInitialBandwidthItem());

		// Each choice sets input and output to the same value.
		comboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(e.getSource() instanceof ComboBox) {
					// The index maps to bytes per second. For example, index 1 is "100 Mbit/s",
					// which gives 100 * 125,000 = 12,500,000. An index outside 0..4, such as -1
					// with no selection, matches no case and leaves the constraints unchanged.
					switch(((ComboBox)e.getSource()).getSelectedIndex()) {
						case 0:
							// -1 marks unlimited, the same value getInitialBandwidthItem reads
							// back as SPEED_UNLIMITED.
							constraints.setInputBandwidth(-1);
							constraints.setOutputBandwidth(-1);
							break;
						case 1:
							constraints.setInputBandwidth(HUNDRED_MEGABIT_PER_SEC_IN_BYTES);
							constraints.setOutputBandwidth(HUNDRED_MEGABIT_PER_SEC_IN_BYTES);
							break;
						case 2:
							constraints.setInputBandwidth(FIFTY_MEGABIT_PER_SEC_IN_BYTES);
							constraints.setOutputBandwidth(FIFTY_MEGABIT_PER_SEC_IN_BYTES);
							break;
						case 3:
							constraints.setInputBandwidth(TEN_MEGABIT_PER_SEC_IN_BYTES);
							constraints.setOutputBandwidth(TEN_MEGABIT_PER_SEC_IN_BYTES);
							break;
						case 4:
							constraints.setInputBandwidth(ONE_MEGABIT_PER_SEC_IN_BYTES);
							constraints.setOutputBandwidth(ONE_MEGABIT_PER_SEC_IN_BYTES);
							break;
					}
				}
			}
		});

		return comboBox;
	}

	private void handleLatencyValueChanges() {
		// Latency is parsed as a long but capped at Integer.MAX_VALUE.
		if(VirtBehaviorViewHelper.validateAndAssignLong(latency, 0, Integer.MAX_VALUE, LATENCY_ERROR_MESSAGE)) {
			// Parsing happens only after the helper has accepted the text, so Long.parseLong gets
			// a validated number.
			constraints.setLatency(Long.parseLong(latency.getText()));
		} else {
			// Restoring the stored value means the field never keeps input that was not committed.
			latency.setText(String.valueOf(constraints.getLatency()));
			// Sends the user back to the field after a rejected value.
			latency.requestFocus();
		}
	}

	private JPanel createLatencyPanel() {
		final JLabel latencyTitle = LabelFactory.createDefaultLabel(LATENCY_LABEL_TEXT);

		latency = VirtBehaviorViewHelper.createTextField(String.valueOf(constraints.getLatency()), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				handleLatencyValueChanges();
			}
		});

		// Enter and a permanent focus loss can both fire for the same edit. The second pass sees
		// the same text and writes the same value again.
		latency.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Temporary losses are ignored, such as focus moving to another window like the
				// error dialog. Otherwise they would validate again while the dialog is up.
				if(!e.isTemporary()) {
					handleLatencyValueChanges();
				}
			}
		});

		final JLabel latencyUnit = LabelFactory.createDefaultLabel(LATENCY_UNIT_TEXT);

		return VirtBehaviorViewHelper.createTitledTextFieldPanel(latencyTitle, latency, latencyUnit);
	}

	/**
	 * Mirrors handleLatencyValueChanges, but the value is checked and parsed as an int.
	 */
	private void handleCongestionValueChanges() {
		// Congestion is a percentage, 0..100 inclusive.
		if(VirtBehaviorViewHelper.validateAndAssignInteger(congestion, 0, 100, CONGESTION_ERROR_MESSAGE)) {
			constraints.setCongestion(Integer.parseInt(congestion.getText()));
		} else {
			congestion.setText(String.valueOf(constraints.getCongestion()));
			// As with latency, focus goes back to the field after a rejected value.
			congestion.requestFocus();
		}
	}

	private JPanel createCongestionPanel() {
		final JLabel latencyTitle = LabelFactory.createDefaultLabel(CONGESTION_LABEL_TEXT);

		congestion = VirtBehaviorViewHelper.createTextField(String.valueOf(constraints.getCongestion()), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
					handleCongestionValueChanges();
			}
		});

		congestion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!e.isTemporary()) {
					handleCongestionValueChanges();
				}
			}
		});

		final JLabel latencyUnit = LabelFactory.createDefaultLabel(CONGESTION_UNIT_TEXT);

		return VirtBehaviorViewHelper.createTitledTextFieldPanel(latencyTitle, congestion, latencyUnit);
	}

	/**
	 * Set once in applyPropertyListeners and never replaced, so addNotify and removeNotify work on
	 * the same object the constructor registered.
	 */
	private PropertyChangeListener constraintsListener;

	@Override
	public void addNotify() {
		super.addNotify();
		// Removing first avoids adding the same listener a second time on top of the registration
		// made in the constructor.
		constraints.removePropertyChangeListener(constraintsListener);
		constraints.addPropertyChangeListener(constraintsListener);
		// Changes made while the panel was detached did not reach the fields, so they are
		// refreshed from the stored values here.
		latency.setText(String.valueOf(constraints.getLatency()));
		congestion.setText(String.valueOf(constraints.getCongestion()));
	}

	@Override
	public void removeNotify() {
		// Unregistering stops the constraints from writing into fields of a panel that is no
		// longer displayed.
		constraints.removePropertyChangeListener(constraintsListener);
		super.removeNotify();
	}

	/**
	 * Only latency and congestion are tracked. Bandwidth changes made elsewhere do not update the
	 * combo box.
	 */
	private void applyPropertyListeners() {
		constraints.addPropertyChangeListener(constraintsListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// These names must equal the property names the constraints fire, or the fields
				// never refresh.
				if(event.getPropertyName().equals(LATENCY_PROP_NAME)) {
					latency.setText(String.valueOf(constraints.getLatency()));
				} else if(event.getPropertyName().equals(CONGESTION_PROP_NAME)) {
					congestion.setText(String.valueOf(constraints.getCongestion()));
				}
			}
		});
	}
}
