/*
 * Adds API Connection test steps from REST methods or message-driven operations, with an
 * assertions area under the API tree that is rebuilt whenever the selection changes.
 * buildContentPanel stacks the navigators panel over the assertions panel. selectModelItem records
 * the first selected item, clears and refills the inherited assertions list through
 * buildAssertions according to that item's protocol, then swaps in a new assertions panel. REST
 * assertions come from the base class only while a multi-configuration REST feature flag is on;
 * Kafka assertions stay empty. Opening the dialog is license gated.
 */
package com.welvitro.ready.ui.dialogs;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.messagedrivenservice.BaseMessageDrivenOperation;
import com.eviware.soapui.impl.multiconfiguration.MCProtocolType;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.teststeps.registry.MultiConfigurationTestStepFactory;
import com.eviware.soapui.model.ModelItem;
import com.welvitro.analytics.api.ActionEvent;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.license.LicenseAnnotationMethodInterceptor;
import com.welvitro.soapui.ui.components.ApisTreePanel;
import com.welvitro.soapui.ui.components.MCAPITreePanel;
import com.welvitro.soapui.ui.components.TreePanelSupport;

import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.collections.CollectionUtils;

public class AddMCTestStepDialog extends AddMultiConfigurationTestStepBaseDialog {

	private final static String DIALOG_TITLE = "Add API Connection Test Step";
	private static final String NO_ITEM_SELECTED_MESSAGE = "Select at least one API.";
	private final static String DEFAULT_TEST_STEP_NAME = "API Connection";

	/**
	 * Null until the tree reports a non-empty selection; until then buildAssertions falls back to
	 * calledModelItem.
	 */
	private ModelItem selectedModelItem = null;
	private JPanel contentPanel;
	/**
	 * The panel currently shown in contentPanel, kept so updateContentPanel can remove it by
	 * reference before adding its replacement.
	 */
	private JPanel assertionsPanel;

	public AddMCTestStepDialog(ModelItem calledFromModelItem) {
		super(calledFromModelItem, DIALOG_TITLE);
	}

	@Override
	protected ApisTreePanel buildApisTree() {
		return new MCAPITreePanel(calledModelItem);
	}

	@Override
	public JPanel getContentPanel() {
		return contentPanel;
	}

	@Override
	protected void buildContentPanel() {
		// One full-width column; the first row (navigators) grows, and the later rows take natural
		// height.
		contentPanel = new JPanel(new MigLayout("wrap", "0[grow, fill]0", "0[grow, fill]0[]0[]0"));

		contentPanel.add(buildNavigatorsPanel());
		contentPanel.add(buildAssertionsPanel());
	}

	private JPanel buildAssertionsPanel() {
		List<AssertionHolder> assertions = getAssertions();
		// A null or empty list still yields a zero-inset panel, so updateContentPanel always has a
		// component to remove.
		if (CollectionUtils.isEmpty(assertions)) {
			assertionsPanel = createEmptyPanel();
		} else {
			assertionsPanel = createAssertionsPanel(assertions);
		}
		return assertionsPanel;
	}

	private JPanel createEmptyPanel() {
		JPanel emptyPanel = new JPanel(new MigLayout("", "0[]0", "0[]0"));
		emptyPanel.setBorder(null);
		return emptyPanel;
	}

	private JPanel createAssertionsPanel(List<AssertionHolder> assertions) {
		// Leaves 12px above the assertions and 20px between them and the separator line.
		JPanel assertionsPanel = new JPanel(new MigLayout("wrap", "0[grow, fill]0", "12[]20[]0"));

		// Calls the inherited overload that takes the list, not this class's no-argument method.
		assertionsPanel.add(buildAssertionsPanel(assertions));
		assertionsPanel.add(createHorizontalLine());
		return assertionsPanel;
	}

	@Override
	protected boolean isTargetModelItem(ModelItem modelItem) {
		return modelItem instanceof RestMethod || modelItem instanceof BaseMessageDrivenOperation;
	}

	@Override
	protected TestStepConfig createTestStepConfig(ModelItem modelItem, String name) {
		// Both accepted item kinds are cast to AbstractWsdlModelItem and go to the same factory
		// method.
		return MultiConfigurationTestStepFactory.createConfig((AbstractWsdlModelItem)modelItem, name);
	}

	@Override
	protected String getNoItemSelectedErrorMessage() {
		return NO_ITEM_SELECTED_MESSAGE;
	}

	@Override
	protected String getDefaultTestStepName() {
		return DEFAULT_TEST_STEP_NAME;
	}

	@Override
	protected void trackCreateTestCasePopupMenuAnalytics() {
	}

	@Override
	protected ActionEvent getEventOnAddTestCase() {
		return null;
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		LicenseAnnotationMethodInterceptor licenseAnnotationMethodInterceptor = new LicenseAnnotationMethodInterceptor();
		LicenseAnnotationMethodInterceptor.RequiresLicenseImpl requiresLicense = new LicenseAnnotationMethodInterceptor.RequiresLicenseImpl()
				.setShowMessageIfValidLicenseMissing(true)
				.setPromptForValidLicense(true);
		if (licenseAnnotationMethodInterceptor.canProceed(requiresLicense)) {
			super.actionPerformed(e);
		}
	}

	@Override
	protected void buildAssertions() {
		// The selected item wins; before any selection the item the dialog was opened from decides
		// the protocol.
		ModelItem modelItem = getSelectedModelItem() != null ? getSelectedModelItem() : calledModelItem;
		MCProtocolType type = TreePanelSupport.getModelItemMCType(modelItem);
		// Only REST and KAFKA are handled; other types add no assertions, and a null type throws
		// NullPointerException at the switch.
		switch (type) {
			case REST:
				buildRestAssertions();
				break;
			case KAFKA:
				buildKafkaAssertions();
				break;
		}
	}

	private void buildKafkaAssertions(){
	}

	private void buildRestAssertions() {
		// REST assertions are built only while this feature flag is enabled; otherwise the list
		// stays empty.
		if (ApplicationEnvironment.getSoapUICore().getOptimizelyManager().isMultiConfigurationRestEnabled()) {
			super.buildAssertions();// Set assertions to the test case which are required for the selected request step
		}
	}

	@Override
	protected void selectModelItem(ListChangeListener.Change<? extends ModelItem> changes) {
		// A null change is ignored, leaving the current selection and panel unchanged.
		if (changes == null) {
			return;
		}
		ObservableList<? extends ModelItem> selectedItems = changes.getList();
		// Only the first selected item is used; an empty selection keeps the previous item and
		// assertions panel.
		if (!CollectionUtils.isEmpty(selectedItems)) {
			setSelectedModelItem(selectedItems.get(0));
			// The list must be rebuilt before updateContentPanel, because buildAssertionsPanel
			// reads it.
			rebuildAssertions();
			updateContentPanel();
		}
	}

	private void updateContentPanel() {
		// Removing the old panel first keeps one assertions panel in the last row; the new one is
		// appended after the navigators.
		contentPanel.remove(assertionsPanel);

		contentPanel.add(buildAssertionsPanel());
		// After changing the children of a displayed container, revalidate lays it out again and
		// repaint redraws it.
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	public ModelItem getSelectedModelItem() {
		return selectedModelItem;
	}

	public void setSelectedModelItem(ModelItem selectedModelItem) {
		this.selectedModelItem = selectedModelItem;
	}

	protected List<AssertionHolder> getAssertions() {
		// Exposes the inherited assertions list; rebuildAssertions clears and refills this same
		// list.
		return assertions;
	}

	private void rebuildAssertions() {
		// Emptying the list first leaves only what buildAssertions adds for the new selection.
		assertions.clear();
		buildAssertions();
	}
}
