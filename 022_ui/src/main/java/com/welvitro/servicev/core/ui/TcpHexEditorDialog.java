/*
 * Shows TCP message bytes from a TcpDataHolder in a hex editor dialog, and writes the edited bytes
 * back to the holder only when the user confirms. It overrides the three build hooks of
 * HexViewerDialog. initCodeArea runs first and creates the code area and the undo handler, which
 * initInspector then reuses for its combos, its checkbox and its save and load buttons. Closing by
 * OK or by cancel both record the code area's view settings, and only OK copies the bytes and
 * clears the cancel flag. Callers read isCanceled, getSettings and getData after the dialog is
 * disposed.
 */
package com.welvitro.servicev.core.ui;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;
import com.welvitro.servicev.core.ui.dialogs.HexViewerDialog;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.ArrayUtils;
import org.exbin.deltahex.EditationAllowed;
import org.exbin.deltahex.operation.swing.CodeAreaOperationCommandHandler;
import org.exbin.deltahex.operation.swing.CodeAreaUndoHandler;
import org.exbin.deltahex.swing.CodeArea;
import org.exbin.deltahex.swing.CodeAreaCommandHandler;
import org.exbin.utils.binary_data.ByteArrayEditableData;

public class TcpHexEditorDialog extends HexViewerDialog {

    private static final String TITLE = "HEX Editor";
    private static final String OK_BUTTON_TITLE = "OK";
    public static final String SHOW_UNPRINTABLE_LABEL_TEXT = "Show unprintable:";

    /**
     * Source and target of the bytes: it is read once when the code area is built and written only
     * by the OK action.
     */
    private TcpDataHolder holder;
    private boolean editable;
    /**
     * One undo history shared by the command handler, the popup menu and the save and load
     * actions, so that a file load can be undone like a keystroke.
     */
    private CodeAreaUndoHandler undoHandler;
    private CodeAreaCommandHandler commandHandler;
    /**
     * Stays false until a close path sets it, so it is only meaningful once the dialog has been
     * closed.
     */
    private boolean canceled;
    /**
     * Null until the dialog closes by OK or cancel, because createSettings is only called from
     * those two paths.
     */
    private TcpHexEditorBuilder.HexEditorSettings settings;

    public TcpHexEditorDialog(TcpDataHolder holder, boolean editable) {
        super(TITLE, new Dimension(1000, 600));
        this.holder = holder;
        this.editable = editable;
    }

    /**
     * Depends on initCodeArea having run first, since it binds every control to codeArea and hands
     * undoHandler to the file actions.
     */
    protected void initInspector() {
        inspectorPanel = new JPanel(new MigLayout("",
                GlobalStyles.Gap.BASE + "[]" + GlobalStyles.Gap.BASE,
                GlobalStyles.Gap.HALF + "[]" + GlobalStyles.Gap.HALF));
        inspectorPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, GlobalStyles.Borders.DEFAULT_COLOR));

        JLabel viewModeLabel = new JLabel(VIEW_MODE_LABEL_TEXT);
        JComboBox viewModeBox = TcpHexEditorBuilder.createViewModeCombo(codeArea);
        JLabel codeTypeLabel = new JLabel(CODE_TYPE_LABEL_TEXT);
        JComboBox codeTypeBox = TcpHexEditorBuilder.createCodeTypeCombo(codeArea);
        JLabel encodingLabel = new JLabel(ENCODING_LABEL_TEXT);
        JComboBox encodingBox = TcpHexEditorBuilder.createEncodingsComboAndBindWith(codeArea);
        JLabel showUnprintableLabel = new JLabel(SHOW_UNPRINTABLE_LABEL_TEXT);
        JCheckBox showUnprintableBox = TcpHexEditorBuilder.createShowNonPrintableCheckbox(codeArea);
        JLabel dataPositionLabel = new JLabel(DATA_POSITION_LABEL_TEXT);
        JLabel dataPositionValue = new JLabel();
        dataPositionValue.setHorizontalAlignment(JLabel.CENTER);
        dataPositionValue.setText(INITIAL_POSITION_TEXT);
        dataPositionValue.setToolTipText(CURSOR_POSITION_MESSAGE);
        JLabel totalLengthLabel = new JLabel(TOTAL_LENGTH_MESSAGE);
        JLabel totalLengthValue = new JLabel(Long.toString(codeArea.getDataSize()));
        // Keeps the length label current after edits or a file load, since the label was only
        // filled once above.
        codeArea.addDataChangedListener(() -> totalLengthValue.setText(Long.toString(codeArea.getDataSize())));
        codeArea.addCaretMovedListener((position, section) -> {
                    if (position != null) {
                        // Shows the caret as data position and code offset: a caret on byte 16 at
                        // code offset 1 reads "16:1".
                        dataPositionValue.setText(position.getDataPosition() + ":" + position.getCodeOffset());
                    }
                }
        );
        JButton saveButton = new JButton(new TcpHexEditorBuilder.SaveDataToFile(codeArea, undoHandler));
        JButton loadButton = new JButton(new TcpHexEditorBuilder.LoadDataFromFile(codeArea, undoHandler));

        //Add layout
        inspectorPanel.add(viewModeLabel, "");
        inspectorPanel.add(viewModeBox, "wrap");
        inspectorPanel.add(codeTypeLabel, "");
        inspectorPanel.add(codeTypeBox, "wrap");
        inspectorPanel.add(encodingLabel, "");
        inspectorPanel.add(encodingBox, "wrap");
        inspectorPanel.add(showUnprintableLabel, "");
        inspectorPanel.add(showUnprintableBox, "wrap");
        inspectorPanel.add(new JSeparator(SwingConstants.HORIZONTAL), "wrap, span 2, growx");
        inspectorPanel.add(saveButton, "wrap");
        // The load action is still built when the editor is read-only, but its button is only
        // placed when editing is allowed, because loading would replace the data.
        if (editable) {
            inspectorPanel.add(loadButton, "wrap");
        }
        inspectorPanel.add(new JSeparator(SwingConstants.HORIZONTAL), "wrap, span 2, growx");
        inspectorPanel.add(dataPositionLabel, "");
        inspectorPanel.add(dataPositionValue, "wrap");
        inspectorPanel.add(totalLengthLabel, "");
        inspectorPanel.add(totalLengthValue, "wrap");
    }

    protected void initCodeArea() {
        codeArea = new CodeArea();
        codeArea.setEditable(editable);
        undoHandler = new CodeAreaUndoHandler(codeArea);
        commandHandler = new CodeAreaOperationCommandHandler(codeArea, undoHandler);
        codeArea.setCommandHandler(commandHandler);
        TcpHexEditorBuilder.createPopupMenuForCodeArea(codeArea, undoHandler);
        // Besides setEditable(false), the editation mode is also set to READ_ONLY to block
        // changes.
        if(!editable) {
            codeArea.setEditationAllowed(EditationAllowed.READ_ONLY);
        }
        // Edits go to a clone so the holder keeps its bytes if the dialog is cancelled.
        // ArrayUtils.isNotEmpty is false for a null array and for a zero-length one, and both
        // cases start from empty editable data.
        if (ArrayUtils.isNotEmpty(holder.getBinaryData())) {
            codeArea.setData(new ByteArrayEditableData(holder.getBinaryData().clone()));
        } else {
            codeArea.setData(new ByteArrayEditableData());
        }

        codeArea.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, GlobalStyles.Borders.DEFAULT_COLOR));
    }

    protected void initButtons() {
        Button button = ButtonFactory.createModalDialogButton(true);
        button.withAction(new SaveDataAction()).withText(OK_BUTTON_TITLE);
        addDefaultButton(button);
        addCancelButton();
    }

    public boolean isCanceled() {
        return canceled;
    }

    private class SaveDataAction extends AbstractAction {

        public SaveDataAction() {
            super(OK_BUTTON_TITLE);
        }

        /**
         * The bytes are copied into the holder before dispose, while codeArea still holds the
         * edited data.
         */
        public void actionPerformed(ActionEvent event) {
            holder.setBinaryData(TcpVirtGuiUtils.getByteArrayFromCodeArea(codeArea));
            canceled = false;
            createSettings();
            dispose();
        }
    }

    /**
     * Settings are captured on cancel as well, so the view choices are kept even when the data is
     * discarded.
     */
    protected void dialogCancelled() {
        canceled = true;
        createSettings();
        dispose();
    }

    /**
     * Builds a new settings object on each call from the code area's current code type, view mode,
     * unprintable flag and charset name.
     */
    private void createSettings() {
        this.settings = new TcpHexEditorBuilder.HexEditorSettings();
        settings.b = codeArea.getCodeType();
        settings.a = codeArea.getViewMode();
        settings.d = codeArea.isShowUnprintableCharacters();
        settings.c = codeArea.getCharset().name();
    }

    public TcpHexEditorBuilder.HexEditorSettings getSettings() {
        return settings;
    }

    /**
     * Reads the code area as it is now, whether the dialog was confirmed or cancelled, so callers
     * check isCanceled before trusting it.
     */
    public byte[] getData() {
        return TcpVirtGuiUtils.getByteArrayFromCodeArea(codeArea);
    }
}
