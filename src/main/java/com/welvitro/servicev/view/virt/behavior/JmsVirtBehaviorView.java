/*
 * Edits a JMS virt's consumers, response delay and latency as text fields bound to its
 * constraints. Each field commits on action and again on focus loss; bad input is reverted to the
 * stored value. A property listener on the constraints writes outside changes back into the
 * fields. The listener is attached in the constructor, re-attached on addNotify and detached on
 * removeNotify, so it only updates a view that is shown.
 */
package com.welvitro.servicev.view.virt.behavior;

import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.ready.virt.constraints.VirtConstraintsImpl;
import com.eviware.soapui.support.CommonJScrollPane;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.textfield.TextField;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

/**
 * The behavior of a JMS virt. A JMS route runs one consumer per thread of the core pool, and its
 * mock service keeps core and max pool equal, so one "Consumers" field sets both. Response delay
 * and latency are both slept before a message is answered. JMS virts send no error responses, so
 * there is no errors panel.
 */
public class JmsVirtBehaviorView extends JPanel {

	static final String CONSUMERS_ERROR_MESSAGE = "Please enter an integer number greater than or equal to 1.";
	static final String DELAY_ERROR_MESSAGE = "Please enter an integer number greater than or equal to 0.";

	private final VirtConstraintsImpl constraints;
	/**
	 * Kept as one instance so the same reference can be removed and added again.
	 */
	private final PropertyChangeListener constraintListener = this::onConstraintChanged;
	final TextField consumers;
	final TextField responseDelay;
	final TextField latency;

	public JmsVirtBehaviorView(VirtConstraints virtConstraints) {
		super(new BorderLayout());
		// The constraints passed in must be a VirtConstraintsImpl, or this cast fails.
		constraints = (VirtConstraintsImpl) virtConstraints;

		JPanel panel = new JPanel();
		VirtBehaviorViewStyle.verticalStyle(panel);
		consumers = VirtBehaviorViewHelper.createTextField(String.valueOf(constraints.getCorePoolCapacity()), e -> onConsumersUpdate());
		responseDelay = VirtBehaviorViewHelper.createTextField(String.valueOf(constraints.getMinApplicationDelay()), e -> onResponseDelayUpdate());
		latency = VirtBehaviorViewHelper.createTextField(String.valueOf(constraints.getLatency()), e -> onLatencyUpdate());
		commitOnFocusLost(consumers, this::onConsumersUpdate);
		commitOnFocusLost(responseDelay, this::onResponseDelayUpdate);
		commitOnFocusLost(latency, this::onLatencyUpdate);
		panel.add(VirtBehaviorViewHelper.createTitledTextFieldPanel(LabelFactory.createBoldLabel("Consumers"), consumers,
				LabelFactory.createDefaultLabel("num.")));
		panel.add(VirtBehaviorViewHelper.createTitledTextFieldPanel(LabelFactory.createBoldLabel("Response Delay"), responseDelay,
				LabelFactory.createDefaultLabel("ms")));
		panel.add(VirtBehaviorViewHelper.createTitledTextFieldPanel(LabelFactory.createBoldLabel("Latency"), latency,
				LabelFactory.createDefaultLabel("ms")));
		add(new CommonJScrollPane(panel), BorderLayout.CENTER);

		// Presets or other editors of the same constraints show up in the fields.
		constraints.addPropertyChangeListener(constraintListener);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Removing before adding keeps the listener from being registered twice when the
		// constructor already attached it.
		constraints.removePropertyChangeListener(constraintListener);
		constraints.addPropertyChangeListener(constraintListener);
		// Reloads the fields, since changes made while the view was detached were not heard.
		consumers.setText(String.valueOf(constraints.getCorePoolCapacity()));
		responseDelay.setText(String.valueOf(constraints.getMinApplicationDelay()));
		latency.setText(String.valueOf(constraints.getLatency()));
	}

	@Override
	public void removeNotify() {
		// Stops the constraints from updating a view that is no longer shown.
		constraints.removePropertyChangeListener(constraintListener);
		super.removeNotify();
	}

	private static void commitOnFocusLost(TextField field, Runnable commit) {
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commit.run();
			}
		});
	}

	void onConsumersUpdate() {
		// Accepted counts are 1 up to Integer.MAX_VALUE; typing 4 sets both core and max pool to
		// 4, so the two never differ from here.
		if (VirtBehaviorViewHelper.validateAndAssignInteger(consumers, 1, Integer.MAX_VALUE, CONSUMERS_ERROR_MESSAGE)) {
			int count = Integer.parseInt(consumers.getText());
			constraints.setCorePoolCapacity(count);
			constraints.setMaxThreadPoolCapacity(count);
		} else {
			// Rejected text is replaced by the stored core pool capacity, not left in the field.
			consumers.setText(String.valueOf(constraints.getCorePoolCapacity()));
		}
	}

	void onResponseDelayUpdate() {
		// Delays may be 0 or more milliseconds.
		if (VirtBehaviorViewHelper.validateAndAssignLong(responseDelay, 0L, Long.MAX_VALUE, DELAY_ERROR_MESSAGE)) {
			constraints.setMinApplicationDelay(Long.parseLong(responseDelay.getText()));
		} else {
			responseDelay.setText(String.valueOf(constraints.getMinApplicationDelay()));
		}
	}

	void onLatencyUpdate() {
		if (VirtBehaviorViewHelper.validateAndAssignLong(latency, 0L, Long.MAX_VALUE, DELAY_ERROR_MESSAGE)) {
			constraints.setLatency(Long.parseLong(latency.getText()));
		} else {
			latency.setText(String.valueOf(constraints.getLatency()));
		}
	}

	private void onConstraintChanged(PropertyChangeEvent event) {
		// Only these three properties have a field here; any other change, such as max pool
		// capacity alone, is ignored.
		switch (event.getPropertyName()) {
			case "corePoolCapacity":
				consumers.setText(String.valueOf(constraints.getCorePoolCapacity()));
				break;
			case "minApplicationDelay":
				responseDelay.setText(String.valueOf(constraints.getMinApplicationDelay()));
				break;
			case "latency":
				latency.setText(String.valueOf(constraints.getLatency()));
				break;
			default:
				break;
		}
	}
}
