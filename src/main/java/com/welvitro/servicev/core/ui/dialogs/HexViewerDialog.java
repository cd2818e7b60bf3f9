/*
 * Shows a byte array in a read-only hex code area inside a resizable dialog, with an inspector
 * panel on the left. The inspector holds view mode, code type and encoding selectors, plus live
 * readouts of the cursor position and the total length. Callers must pass bytes through setData
 * before buildContent runs, because initCodeArea reads the stored copy only once. buildContent
 * creates the code area first, since the inspector's combos and listeners bind to it. It then
 * builds the inspector, the Close button and the minimum-width rule, and places both halves in a
 * horizontal split.
 */
package com.welvitro.servicev.core.ui.dialogs;

import com.eviware.soapui.support.SBPanel;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.servicev.core.ui.TcpHexEditorBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.exbin.deltahex.CaretPosition;
import org.exbin.deltahex.EditationAllowed;
import org.exbin.deltahex.Section;
import org.exbin.deltahex.swing.CodeArea;
import org.exbin.utils.binary_data.ByteArrayData;

public class HexViewerDialog extends ReadyApiBaseDialog {
	public static final String VIEW_MODE_LABEL_TEXT = "View mode:";
	public static final String CODE_TYPE_LABEL_TEXT = "Code type:";
	public static final String ENCODING_LABEL_TEXT = "Encoding:";

	public static final String DATA_POSITION_LABEL_TEXT = "Data position:";

	public static final String TOTAL_LENGTH_MESSAGE = "Total message length:";
	public static final String CURSOR_POSITION_MESSAGE = "Current cursor position";
	public static final String DIALOG_TITLE = "Hex Viewer";
	public static final String INITIAL_POSITION_TEXT = "0:0";
	public static final String CLOSE_BUTTON_TITLE = "Close";
	public static final int DIALOG_DEFAULT_WIDTH = 1000;
	public static final int DIALOG_DEFAULT_HEIGHT = 600;
	public static final int MINIMUM_SETTINGS_PANEL_WIDTH = 290;
	protected JSplitPane mainPanel;
	protected JPanel inspectorPanel;
	protected CodeArea codeArea;
	/**
	 * Private copy made by setData. It stays null until setData is called, and in that case
	 * initCodeArea shows an empty array.
	 */
	private byte[] data;


	/**
	 * Builds the code area as read-only in two ways, through setEditable and the edit-permission
	 * setting, then loads the current data. Changes to data after this call do not reach the code
	 * area.
	 */
	protected void initCodeArea() {
		codeArea = new CodeArea();
		HexViewerStyleTools.setStyle(codeArea);

		codeArea.setEditable(false);
		codeArea.setEditationAllowed(EditationAllowed.READ_ONLY);

		if (data != null) {
			codeArea.setData(new ByteArrayData(data));
		} else {
			codeArea.setData(new ByteArrayData());
		}


		// This one-pixel left border and the inspector's one-pixel right border together draw the
		// line between the two split halves.
		codeArea.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, GlobalStyles.Borders.DEFAULT_COLOR));
	}

	protected JSeparator createHorizontalSeparator() {
		JSeparator result = new JSeparator(SwingConstants.HORIZONTAL);
		result.setBackground(GlobalStyles.Borders.DEFAULT_COLOR);
		result.setBorder(BorderFactory.createLineBorder(GlobalStyles.Borders.DEFAULT_COLOR));
		return result;
	}

	protected void initInspector() {
		// The constraints put 8-pixel gaps around columns and 4-pixel gaps around rows. Each label
		// shares a row with its control because every second add ends with wrap.
		inspectorPanel = new SBPanel(new MigLayout("", "8[]8", "4[]4"));
		inspectorPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, GlobalStyles.Borders.DEFAULT_COLOR));

		SBLabel viewModeLabel = SBLabelFactory.createDefaultLabel(VIEW_MODE_LABEL_TEXT).build();
		// All three combos come from TcpHexEditorBuilder and are bound to codeArea, so codeArea
		// must already exist when this method runs.
		JComboBox<TcpHexEditorBuilder.ViewModeItem> viewModeCombo = TcpHexEditorBuilder.createViewModeCombo(codeArea);
		SBLabel modeLabel = SBLabelFactory.createDefaultLabel(CODE_TYPE_LABEL_TEXT).build();

		JComboBox<TcpHexEditorBuilder.CodeTypeItem> codeType = TcpHexEditorBuilder.createCodeTypeCombo(codeArea);
		SBLabel encodingLabel = SBLabelFactory.createDefaultLabel(ENCODING_LABEL_TEXT).build();
		JComboBox encodings = TcpHexEditorBuilder.createEncodingsComboAndBindWith(codeArea);

		SBLabel position = SBLabelFactory.createDefaultLabel(DATA_POSITION_LABEL_TEXT).build();
		final SBLabel positionValue = SBLabelFactory.createDefaultLabel("").build();
		positionValue.setHorizontalAlignment(SwingConstants.CENTER);
		positionValue.setText(INITIAL_POSITION_TEXT);
		positionValue.setToolTipText(CURSOR_POSITION_MESSAGE);

		SBLabel totalLengthLabel = SBLabelFactory.createDefaultLabel(TOTAL_LENGTH_MESSAGE).build();
		// Starts from the size loaded by initCodeArea, and the data-changed listener below keeps
		// it current.
		SBLabel totalLengthValue = SBLabelFactory.createDefaultLabel(Long.toString(codeArea.getDataSize())).build();
		codeArea.addDataChangedListener(() -> {
			totalLengthValue.setText(Long.toString(codeArea.getDataSize()));
		});

		// Shows the caret as data position and code offset joined by a colon, so position 16 with
		// offset 1 reads "16:1". A null position leaves the previous text in place.
		codeArea.addCaretMovedListener((CaretPosition caretPosition, Section section) -> {
			if (caretPosition != null) {
				positionValue.setText(caretPosition.getDataPosition() + ":" + caretPosition.getCodeOffset());
			}
		});

		inspectorPanel.add(viewModeLabel, "");
		inspectorPanel.add(viewModeCombo, "wrap");
		inspectorPanel.add(modeLabel, "");
		inspectorPanel.add(codeType, "wrap");
		inspectorPanel.add(encodingLabel, "");
		inspectorPanel.add(encodings, "wrap");

		// The separator spans both columns and stretches across them, dividing the format
		// selectors from the position readouts.
		inspectorPanel.add(createHorizontalSeparator(), "wrap, span 2, growx");

		inspectorPanel.add(position, "");
		inspectorPanel.add(positionValue, "wrap");
		inspectorPanel.add(totalLengthLabel, "");
		inspectorPanel.add(totalLengthValue, "wrap");

	}

	/**
	 * Adds a single primary button whose action only disposes the dialog.
	 */
	protected void initButtons() {
		JButton okButton = SBButtonBuilder.createPrimaryButton()
				.setAction(new CloseAction()).build();
		addDefaultButton(okButton);
	}

	protected Color getBottomPanelDelimeterColor() {
		return GlobalStyles.Borders.DEFAULT_COLOR;
	}

	/**
	 * Raises only the inspector's minimum width to 290 and keeps its height, so 200x120 becomes
	 * 290x120. Panels already at least 290 wide are left alone, and so is a null size.
	 */
	protected void initializeCommonComponentSettings() {
		Dimension originalMinimalSize = inspectorPanel.getMinimumSize();
		if (originalMinimalSize != null && originalMinimalSize.width < MINIMUM_SETTINGS_PANEL_WIDTH) {
			inspectorPanel.setMinimumSize(new Dimension(MINIMUM_SETTINGS_PANEL_WIDTH, originalMinimalSize.height));
		}
	}

	/**
	 * Order matters here: the code area first, then the inspector that binds to it, then the width
	 * rule that reads the inspector's size.
	 */
	public JComponent buildContent() {
		mainPanel = UISupport.createHorizontalSplit();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		initCodeArea();
		initInspector();
		initButtons();
		initializeCommonComponentSettings();
		mainPanel.setLeftComponent(inspectorPanel);
		mainPanel.setRightComponent(codeArea);
		// The divider starts at MINIMUM_SETTINGS_PANEL_WIDTH, so the inspector opens at exactly
		// its enforced minimum width.
		mainPanel.setDividerLocation(MINIMUM_SETTINGS_PANEL_WIDTH);
		return mainPanel;
	}

	@Override
	public boolean initLayout() {
		// Resizing is turned on only when the base layout succeeded, and that result is returned
		// unchanged.
		boolean result = super.initLayout();
		if (result) {
			setResizable(true);
		}
		return result;
	}

	public HexViewerDialog(String title, @Nullable Dimension preferredSize) {
		super(title, preferredSize);
		// The 500x300 floor applies whatever preferred size is passed, including null.
		setMinimumSize(new Dimension(500, 300));
	}

	public HexViewerDialog() {
		this(DIALOG_TITLE, new Dimension(DIALOG_DEFAULT_WIDTH, DIALOG_DEFAULT_HEIGHT));
	}

	public void setData(byte[] data) {
		// Stores a clone, so later edits to the caller's array do not change what the dialog
		// shows. A null argument throws NullPointerException.
		this.data = data.clone();
	}

	/**
	 * Action behind the Close button; it only disposes the enclosing dialog.
	 */
	private class CloseAction extends AbstractAction {
		public CloseAction() {
			super(CLOSE_BUTTON_TITLE);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}
}
