/*
 * Builds the server capacity section of a virtual service behavior view and keeps its three
 * numeric fields in step with a shared VirtConstraintsImpl. A radio group offers the S, M, L and
 * XL presets plus a Specify option. The min threads, max threads and response delay fields, with
 * their labels, are enabled only while Specify is selected. Each field is validated and written to
 * the constraints when the user presses Enter or focus leaves it. A property change listener on
 * the constraints copies outside changes back into the fields while the panel is attached to a
 * displayable hierarchy.
 */
package com.welvitro.servicev.view.virt.behavior;

import com.eviware.soapui.ready.virt.constraints.VirtConstraintsImpl;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.textfield.TextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class HardwarePanel extends JPanel {

	private static final String SERVER_CAPACITY_LABEL_TEXT = "Server Capacity";

	private static final String MIN_THREADS_LABEL_TEXT = "Min Threads";
	/**
	 * The three *_PROP_NAME values are compared with event property names in the constraints
	 * listener, so they must match the names the constraints object fires for each field.
	 */
	private static final String MIN_THREADS_PROP_NAME = "corePoolCapacity";
	private static final String MIN_THREADS_ERROR_MESSAGE = "Please enter integer number in range 1 to Max Threads!";
	private static final String THREADS_UNIT_LABEL = "num.";

	private static final String MAX_THREADS_LABEL_TEXT = "Max Threads";
	private static final String MAX_THREADS_PROP_NAME = "maxThreadPoolCapacity";
	private static final String MAX_THREADS_ERROR_MESSAGE = "Please enter integer number bigger than or equal to Min Threads!";

	private static final String RESPONSE_DELAY_LABEL_TEXT = "Response Delay";
	private static final String RESPONSE_DELAY_PROP_NAME = "minApplicationDelay";
	private static final String RESPONSE_DELAY_ERROR_MESSAGE = "Please enter integer number greater or equal to 0!";
	private static final String RESPONSE_DELAY_UNIT_TEXT = "ms";

	/**
	 * Its selection state alone decides whether the editable fields and their labels are enabled.
	 */
	public JRadioButton btnSpec;
	private TextField minThreads;
	private TextField maxThreads;
	private TextField responseDelay;
	private JLabel minThreadsTitle;
	private JLabel maxThreadsTitle;
	private JLabel responseDelayTitle;
	private JLabel minThreadsUnit;
	private JLabel maxThreadsUnit;
	private JLabel responseDelayUnit;
	/**
	 * The single model this panel reads initial values from, writes validated input to, and
	 * listens to for outside changes.
	 */
	private VirtConstraintsImpl constraints;

	public HardwarePanel(VirtConstraintsImpl constraints) {
		this.constraints = constraints;
		buildUI();
	}

	/**
	 * The input panels are built before updateEnablement runs, so the disabled or enabled state
	 * reaches the real fields. The constraints listener is registered here, at construction.
	 */
	private void buildUI() {
		VirtBehaviorViewStyle.verticalStyle(this);

		JPanel groupPanel = new JPanel();
		VirtBehaviorViewStyle.radioGroupStyle(groupPanel);

		createButtonGroup(groupPanel);

		add(groupPanel);
		add(createMinThreadsPanel());
		add(createMaxThreadsPanel());
		add(createResponseDelayPanel());

		addConstrainsListener();
		updateEnablement();
	}

	/**
	 * This is called from every radio button's item listener. A change of selection in the group
	 * fires item events on both the old and the new button, so it runs twice per switch and ends
	 * with the same state.
	 */
	private void updateEnablement() {
		final boolean selected = btnSpec.isSelected();
		updateIfPresented(minThreads, selected);
		updateIfPresented(maxThreads, selected);
		updateIfPresented(responseDelay, selected);
		updateIfPresented(minThreadsTitle, selected);
		updateIfPresented(maxThreadsTitle, selected);
		updateIfPresented(responseDelayTitle, selected);
		updateIfPresented(minThreadsUnit, selected);
		updateIfPresented(maxThreadsUnit, selected);
		updateIfPresented(responseDelayUnit, selected);
	}

	/**
	 * The null check lets enablement run even if an item event arrives before the text fields and
	 * labels have been created.
	 */
	private void updateIfPresented(JComponent component, boolean selected) {
		if (component != null) {
			component.setEnabled(selected);
		}
	}


	/**
	 * The ButtonGroup makes the five buttons mutually exclusive. Only Specify starts selected, so
	 * the fields start enabled.
	 */
	private void createButtonGroup(JPanel groupPanel) {
		final JLabel serverCapacity = LabelFactory.createBoldLabel(SERVER_CAPACITY_LABEL_TEXT);

		final ButtonGroup btnGroup = new ButtonGroup();
		final JRadioButton btnS = createServerCapacityRadioButton(ServerCapacityType.S);
		final JRadioButton btnM = createServerCapacityRadioButton(ServerCapacityType.M);
		final JRadioButton btnL = createServerCapacityRadioButton(ServerCapacityType.L);
		final JRadioButton btnXL = createServerCapacityRadioButton(ServerCapacityType.XL);
		btnSpec = ButtonFactory.createRadioButton(ServerCapacityType.SPECIFY.getMessage());
		btnSpec.setSelected(true);
		btnSpec.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				updateEnablement();
			}
		});

		btnGroup.add(btnS);
		btnGroup.add(btnM);
		btnGroup.add(btnL);
		btnGroup.add(btnXL);
		btnGroup.add(btnSpec);

		groupPanel.add(serverCapacity);
		groupPanel.add(btnS);
		groupPanel.add(btnM);
		groupPanel.add(btnL);
		groupPanel.add(btnXL);
		groupPanel.add(btnSpec);
	}

	/**
	 * Each preset button carries a listener built from the constraints and that preset's max
	 * threads, min threads and response delay. The argument order here is max first, then min.
	 */
	private JRadioButton createServerCapacityRadioButton(ServerCapacityType type) {
		JRadioButton btn = ButtonFactory.createRadioButton(type.getMessage());
		btn.setSelected(false);
		btn.addActionListener(new ServerCapacityActionListener(constraints, type.getMaxThread(), type.getMinThread(), type.getResponseDelay()));
		btn.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				updateEnablement();
			}
		});
		return btn;
	}

	/**
	 * Both pressing Enter and losing focus commit the field, so one edit can be validated twice.
	 * That is harmless, because a rejected value is replaced by the stored one.
	 */
	private JPanel createMinThreadsPanel() {

		minThreadsTitle = LabelFactory.createDefaultLabel(MIN_THREADS_LABEL_TEXT);
		minThreads = VirtBehaviorViewHelper.createTextField(String.valueOf(constraints.getCorePoolCapacity()), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onMinThreadsUpdate();
			}
		});
		minThreads.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				onMinThreadsUpdate();
			}
		});
		minThreadsUnit = LabelFactory.createDefaultLabel(THREADS_UNIT_LABEL);
		return VirtBehaviorViewHelper.createTitledTextFieldPanel(minThreadsTitle, minThreads, minThreadsUnit);
	}

	private JPanel createMaxThreadsPanel() {

		maxThreadsTitle = LabelFactory.createDefaultLabel(MAX_THREADS_LABEL_TEXT);
		maxThreads = VirtBehaviorViewHelper.createTextField(String.valueOf(constraints.getMaxThreadPoolCapacity()), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onMaxThreadsUpdate();
			}
		});
		maxThreads.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				onMaxThreadsUpdate();
			}
		});
		maxThreadsUnit = LabelFactory.createDefaultLabel(THREADS_UNIT_LABEL);
		return VirtBehaviorViewHelper.createTitledTextFieldPanel(maxThreadsTitle, maxThreads, maxThreadsUnit);
	}

	private JPanel createResponseDelayPanel() {

		responseDelayTitle = LabelFactory.createDefaultLabel(RESPONSE_DELAY_LABEL_TEXT);
		responseDelay = VirtBehaviorViewHelper.createTextField(String.valueOf(constraints.getMinApplicationDelay()), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
					onResponseDelayUpdate();
			}
		});
		responseDelay.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				onResponseDelayUpdate();
			}
		});
		responseDelayUnit = LabelFactory.createDefaultLabel(RESPONSE_DELAY_UNIT_TEXT);
		return VirtBehaviorViewHelper.createTitledTextFieldPanel(responseDelayTitle, responseDelay, responseDelayUnit);
	}

	/**
	 * The upper bound is the stored max threads value. For example, with max at 10, entering 12
	 * shows the error and puts the current min value back, while 8 is stored.
	 */
	private void onMinThreadsUpdate() {
		if(VirtBehaviorViewHelper.validateAndAssignInteger(minThreads, 1, constraints.getMaxThreadPoolCapacity(), MIN_THREADS_ERROR_MESSAGE)) {
			constraints.setCorePoolCapacity(Integer.parseInt(minThreads.getText()));
		} else {
			minThreads.setText(String.valueOf(constraints.getCorePoolCapacity()));
		}
	}

	/**
	 * The lower bound is the stored min threads value, so max can never be committed below min.
	 * For example, with min at 5, entering 3 is rejected and the field is reset.
	 */
	private void onMaxThreadsUpdate() {
		if(VirtBehaviorViewHelper.validateAndAssignInteger(maxThreads, constraints.getCorePoolCapacity(), Integer.MAX_VALUE, MAX_THREADS_ERROR_MESSAGE)) {
			constraints.setMaxThreadPoolCapacity(Integer.parseInt(maxThreads.getText()));
		} else {
			maxThreads.setText(String.valueOf(constraints.getMaxThreadPoolCapacity()));
		}
	}

	/**
	 * The delay is parsed as a long, and any value from 0 up to Long.MAX_VALUE is accepted.
	 */
	private void onResponseDelayUpdate() {
		if(VirtBehaviorViewHelper.validateAndAssignLong(responseDelay, 0L, Long.MAX_VALUE, RESPONSE_DELAY_ERROR_MESSAGE)) {
			constraints.setMinApplicationDelay(Long.parseLong(responseDelay.getText()));
		} else {
			responseDelay.setText(String.valueOf(constraints.getMinApplicationDelay()));
		}
	}

	/**
	 * This field holds the same listener instance so that addNotify and removeNotify can
	 * unregister exactly the one that was added.
	 */
	private PropertyChangeListener constraintsListener;

	/**
	 * The listener is removed before it is added, so reattaching never registers it twice,
	 * including the first attach after the constructor already added it. The fields are then
	 * reloaded, because the constraints may have changed while the panel was detached.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		constraints.removePropertyChangeListener(constraintsListener);
		constraints.addPropertyChangeListener(constraintsListener);
		minThreads.setText(String.valueOf(constraints.getCorePoolCapacity()));
		maxThreads.setText(String.valueOf(constraints.getMaxThreadPoolCapacity()));
		responseDelay.setText(String.valueOf(constraints.getMinApplicationDelay()));
	}

	/**
	 * Unregistering on detach stops the constraints from holding a reference to, and updating, a
	 * panel that is not shown.
	 */
	@Override
	public void removeNotify() {
		constraints.removePropertyChangeListener(constraintsListener);
		super.removeNotify();
	}

	private void addConstrainsListener() {
		constraints.addPropertyChangeListener(constraintsListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Only the three known property names update a field. Events for any other
				// property are ignored.
				if(event.getPropertyName().equals(MIN_THREADS_PROP_NAME)) {
					minThreads.setText(String.valueOf(constraints.getCorePoolCapacity()));
				} else if(event.getPropertyName().equals(MAX_THREADS_PROP_NAME)) {
					maxThreads.setText(String.valueOf(constraints.getMaxThreadPoolCapacity()));
				} else if(event.getPropertyName().equals(RESPONSE_DELAY_PROP_NAME)) {
					responseDelay.setText(String.valueOf(constraints.getMinApplicationDelay()));
				}
			}
		});
	}
}
