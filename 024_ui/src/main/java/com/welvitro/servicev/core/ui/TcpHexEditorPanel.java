/*
 * Builds a Swing hex editor panel around a deltahex CodeArea that shows, and optionally edits, the
 * bytes held by a TcpDataHolder. The constructor runs build, which creates the code area before
 * the inspector controls, because those controls, the listeners and the save/load actions all bind
 * to the code area and undo handler made first. Each data change in the code area is copied back
 * into the holder and refreshes the length label, and caret moves update the position label.
 * setData and setSettings let callers replace the bytes or push view settings into the code area
 * and its matching controls.
 */
package com.welvitro.servicev.core.ui;

import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;
import com.welvitro.servicev.core.ui.dialogs.HexViewerStyleTools;
import com.welvitro.soapui.ui.common.GridBagConstraintsHelper;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.charset.Charset;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.ArrayUtils;
import org.exbin.deltahex.EditationAllowed;
import org.exbin.deltahex.operation.swing.CodeAreaOperationCommandHandler;
import org.exbin.deltahex.operation.swing.CodeAreaUndoHandler;
import org.exbin.deltahex.swing.CodeArea;
import org.exbin.deltahex.swing.CodeAreaCommandHandler;
import org.exbin.utils.binary_data.ByteArrayEditableData;

/**
 * Binary data editor panel.
 */
@SuppressWarnings("unchecked")
public class TcpHexEditorPanel extends JPanel {

	public static final String SHOW_UNPRINTABLE_LABEL_TEXT = "Show unprintable";
	public static final String VIEW_MODE = "View mode:";
	public static final String CODE_TYPE = "Code type:";
	public static final String ENCODING = "Encoding:";
	public static final String DATA_POSITION = "Data position:";
	public static final String TOTAL_LENGTH = "Total message length:";
	public static final String CURSOR_POSITION = "Current cursor position";

	/**
	 * Gives the initial bytes when the code area is built, and receives the whole byte array again
	 * after every data change.
	 */
	private TcpDataHolder holder;

	private CodeArea codeArea;
	private JPanel editorPanel;
	private JPanel inspectorPanel;

	/**
	 * Decides whether the code area accepts edits, whether it is put in READ_ONLY mode, and
	 * whether the load button is shown; it must be assigned before build runs.
	 */
	private boolean editable;

	/**
	 * Created in initCodeArea and shared by the command handler, the popup menu and the save/load
	 * actions, so initCodeArea has to run before initInspector.
	 */
	private CodeAreaUndoHandler undoHandler;
	private CodeAreaCommandHandler commandHandler;
	private JComboBox<TcpHexEditorBuilder.CodeTypeItem> codeTypeCombo;
	private JComboBox encodings;
	private JComboBox<TcpHexEditorBuilder.ViewModeItem> viewModeCombo;
	private JCheckBox showNonPrintable;

	public TcpHexEditorPanel(TcpDataHolder holder, boolean editable) {
		this.holder = holder;
		this.editable = editable;
		build();
	}

	private void build() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));

		// editorPanel must exist before initCodeArea, which adds the code area to it.
		editorPanel = new JPanel(new BorderLayout());
		initCodeArea();
		initInspector();

		add(editorPanel, BorderLayout.CENTER);
	}

	private void initInspector() {
		inspectorPanel = new JPanel(new GridBagLayout());
		inspectorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		JLabel viewModeLabel = LabelFactory.createDefaultLabel(VIEW_MODE);
		viewModeCombo = TcpHexEditorBuilder.createViewModeCombo(codeArea);
		JLabel codeTypeLabel = LabelFactory.createDefaultLabel(CODE_TYPE);
		codeTypeCombo = TcpHexEditorBuilder.createCodeTypeCombo(codeArea);
		JLabel encodingLabel = LabelFactory.createDefaultLabel(ENCODING);
		encodings = TcpHexEditorBuilder.createEncodingsComboAndBindWith(codeArea);
		JLabel showUnprintableLabel = LabelFactory.createDefaultLabel(SHOW_UNPRINTABLE_LABEL_TEXT);
		showNonPrintable = TcpHexEditorBuilder.createShowNonPrintableCheckbox(codeArea);

		JLabel dataPositionLabel = new JLabel(DATA_POSITION);
		final JLabel cursorPositionLabel = new JLabel();
		cursorPositionLabel.setHorizontalAlignment(JLabel.CENTER);
		cursorPositionLabel.setText("0:0");
		cursorPositionLabel.setToolTipText(CURSOR_POSITION);
		JLabel totalLengthLabel = LabelFactory.createDefaultLabel(TOTAL_LENGTH);
		// Starts from the data size loaded in initCodeArea, so 16 held bytes show "16" until the
		// first change.
		final JLabel totalLengthValueLabel = LabelFactory.createDefaultLabel(Long.toString(codeArea.getDataSize()));

		// Rewrites the holder with a full copy of the editor bytes on each change, keeping the
		// holder in step with what the user sees.
		codeArea.addDataChangedListener(() -> {
			totalLengthValueLabel.setText(Long.toString(codeArea.getDataSize()));
			holder.setBinaryData(TcpVirtGuiUtils.getByteArrayFromCodeArea(codeArea));
		});

		// A null position is skipped so the label keeps its last text; otherwise data position 5
		// with code offset 1 shows "5:1".
		codeArea.addCaretMovedListener((position, section) -> {
			if (position != null) {
				cursorPositionLabel.setText(position.getDataPosition() + ":" + position.getCodeOffset());
			}
		});

		Button saveButton = ButtonFactory.createDesktopRoundedButton();
		saveButton.withAction(new TcpHexEditorBuilder.SaveDataToFile(codeArea, undoHandler));

		Button loadButton = ButtonFactory.createDesktopRoundedButton();
		loadButton.withAction(new TcpHexEditorBuilder.LoadDataFromFile(codeArea, undoHandler));

		// Lays out two rows of four cells; the last cell of each row gets horizontal weight 1 with
		// no fill, so spare width goes to that cell without stretching the encoding combo or the
		// checkbox.
		GridBagConstraintsHelper helper = new GridBagConstraintsHelper();
		helper.anchor = GridBagConstraints.WEST;
		helper.fillHorizontally();
		helper.insets = new Insets(2, 2, 2, 2);
		inspectorPanel.add(viewModeLabel, helper);
		helper.nextCell();
		inspectorPanel.add(viewModeCombo, helper);
		helper.nextCell();
		inspectorPanel.add(encodingLabel, helper);
		helper.nextCell().setWeights(1, 0).fillNone();
		inspectorPanel.add(encodings, helper);
		helper.nextRow().setWeights(0, 0).fillHorizontally();
		inspectorPanel.add(codeTypeLabel, helper);
		helper.nextCell();
		inspectorPanel.add(codeTypeCombo, helper);
		helper.nextCell();
		inspectorPanel.add(showUnprintableLabel, helper);
		helper.nextCell();
		helper.setWeights(1, 0);
		helper.fill = GridBagConstraints.NONE;
		inspectorPanel.add(showNonPrintable, helper);

		// Six columns with 5 px gaps, except a 10 px gap before the fifth column that holds the
		// save button; the sixth column is used only by the load button.
		JPanel panel = new JPanel(new MigLayout("", "5[]5[]5[]5[]10[]5[]5", "5[]5"));
		panel.add(dataPositionLabel);
		panel.add(cursorPositionLabel);
		panel.add(totalLengthLabel);
		panel.add(totalLengthValueLabel);
		panel.add(saveButton, "");
		if (editable) {
			panel.add(loadButton, "");
		}
		// Placed around editorPanel, which build adds at CENTER after this method returns.
		add(inspectorPanel, BorderLayout.NORTH);
		add(panel, BorderLayout.SOUTH);
	}

	private void initCodeArea() {
		codeArea = new CodeArea();
		HexViewerStyleTools.setStyle(codeArea);
		codeArea.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		codeArea.setEditable(editable);
		codeArea.setMinimumSize(new Dimension(200, 200));
		// The undo handler is built before the command handler because the operation command
		// handler takes it as an argument.
		undoHandler = new CodeAreaUndoHandler(codeArea);
		commandHandler = new CodeAreaOperationCommandHandler(codeArea, undoHandler);
		codeArea.setCommandHandler(commandHandler);
		TcpHexEditorBuilder.createPopupMenuForCodeArea(codeArea, undoHandler);
		if (!editable) {
			codeArea.setEditationAllowed(EditationAllowed.READ_ONLY);
		}
		editorPanel.add(codeArea);
		// ArrayUtils.isNotEmpty is false for both null and zero-length arrays, so either case
		// starts the editor with fresh empty data.
		if (ArrayUtils.isNotEmpty(holder.getBinaryData())) {
			codeArea.setData(new ByteArrayEditableData(holder.getBinaryData()));
		} else {
			codeArea.setData(new ByteArrayEditableData());
		}
	}

	/**
	 * Same null/empty rule as initCodeArea: anything without bytes becomes empty editable data,
	 * replacing what the code area showed.
	 */
	public void setData(byte[] data) {
		if (ArrayUtils.isNotEmpty(data)) {
			codeArea.setData(new ByteArrayEditableData(data));
		} else {
			codeArea.setData(new ByteArrayEditableData());
		}
	}

	/**
	 * Each setting goes to the code area first, then the combo item whose value equals it is
	 * selected; if no item matches, the combo keeps its previous selection while the code area
	 * still changes.
	 */
	public void setSettings(TcpHexEditorBuilder.HexEditorSettings settings) {
		codeArea.setViewMode(settings.viewMode);

		for (int i = 0; i < viewModeCombo.getItemCount(); i++) {
			final TcpHexEditorBuilder.ViewModeItem itemAt = viewModeCombo.getItemAt(i);
			if (itemAt.getValue().equals(settings.viewMode)) {
				viewModeCombo.setSelectedItem(itemAt);
				break;
			}
		}

		codeArea.setCodeType(settings.codeType);
		for (int i = 0; i < codeTypeCombo.getItemCount(); i++) {
			final TcpHexEditorBuilder.CodeTypeItem itemAt = codeTypeCombo.getItemAt(i);
			if (itemAt.getValue().equals(settings.codeType)) {
				codeTypeCombo.setSelectedItem(itemAt);
				break;
			}
		}
		// Charset.forName throws for an unknown or unsupported name, in which case the encoding
		// combo and the unprintable setting are left unchanged.
		codeArea.setCharset(Charset.forName(settings.encoding));
		// The encodings combo is selected by the encoding name string itself, not by a wrapper
		// item.
		encodings.setSelectedItem(settings.encoding);
		codeArea.setShowUnprintableCharacters(settings.showUnprintable);
		showNonPrintable.setSelected(settings.showUnprintable);

	}
}
