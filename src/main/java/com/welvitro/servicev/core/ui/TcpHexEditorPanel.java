/*
 * Shows a TCP message's bytes in a deltahex CodeArea, with controls for view mode, code type,
 * encoding and unprintable characters, plus a status bar with cursor position, total length and
 * save/load buttons. build() creates the code area before initInspector runs, because the
 * controls, listeners and file actions all bind to the code area and its undo handler. Every data
 * change in the code area copies the full content back into the TcpDataHolder, so the holder
 * follows the edits. setData and setSettings let outside code replace the content and display
 * settings, and subclasses extend initInspector through the protected Optional getters.
 */
package com.welvitro.servicev.core.ui;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.SBPanel;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;
import com.welvitro.servicev.core.ui.dialogs.HexViewerStyleTools;
import com.welvitro.soapui.ui.common.GridBagConstraintsHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.charset.Charset;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.ArrayUtils;
import org.exbin.deltahex.EditationAllowed;
import org.exbin.deltahex.operation.swing.CodeAreaOperationCommandHandler;
import org.exbin.deltahex.operation.swing.CodeAreaUndoHandler;
import org.exbin.deltahex.swing.CodeArea;
import org.exbin.deltahex.swing.CodeAreaCommandHandler;
import org.exbin.utils.binary_data.ByteArrayEditableData;

public class TcpHexEditorPanel extends SBPanel {
    public static final String SHOW_UNPRINTABLE_LABEL_TEXT = "Show unprintable:";
    public static final String VIEW_MODE = "View mode:";
    public static final String CODE_TYPE = "Code type:";
    public static final String ENCODING = "Encoding:";
    public static final String DATA_POSITION = "Data position:";
    public static final String TOTAL_LENGTH = "Total message length:";
    public static final String CURSOR_POSITION = "Current cursor position";
    /**
     * Message keys that subclasses look up through MESSAGE_SUPPORT for their extra labels.
     */
    protected static final String MATCHING_STRATEGY_KEY = "TcpHexEditorPanel.MatchingStrategy";
    protected static final String USE_GLOBAL_ROUTING_SCRIPT_KEY = "TcpHexEditorPanel.UseGlobalRoutingScript";
    protected static final MessageSupport MESSAGE_SUPPORT = MessageSupport.getMessages(TcpHexEditorPanel.class);
    /**
     * This field, inspectorPanel and constraints are null until initInspector runs, which is why
     * their getters return Optional.
     */
    private JPanel inspectorWrapperPanel;
    private JPanel inspectorPanel;
    /**
     * Source and sink of the bytes: read once in initCodeArea and overwritten on every data
     * change.
     */
    private TcpDataHolder holder;
    private CodeArea codeArea;
    private JPanel editorPanel;
    /**
     * Also decides whether the load button is added to the status bar.
     */
    private boolean editable;
    private CodeAreaUndoHandler undoHandler;
    private CodeAreaCommandHandler commandHandler;
    private JComboBox<TcpHexEditorBuilder.CodeTypeItem> codeTypeCombo;
    private JComboBox encodings;
    private JComboBox<TcpHexEditorBuilder.ViewModeItem> viewModeCombo;
    private JCheckBox showNonPrintable;
    /**
     * Kept after initInspector so a subclass can keep adding cells from the helper's current row
     * and column.
     */
    private GridBagConstraintsHelper constraints;

    public TcpHexEditorPanel(TcpDataHolder holder, boolean editable) {
        this.holder = holder;
        this.editable = editable;
        build();
    }

    private void build() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));

        editorPanel = new SBPanel(new BorderLayout());
        // Must run before initInspector. The combos, listeners and save/load actions receive
        // codeArea and undoHandler, which are still null before this call.
        initCodeArea();
        initInspector();

        add(editorPanel, BorderLayout.CENTER);
    }

    protected void initInspector() {
        setAlignmentX(Component.LEFT_ALIGNMENT);

        inspectorWrapperPanel = new SBPanel();
        inspectorWrapperPanel.setLayout(new BoxLayout(inspectorWrapperPanel, BoxLayout.Y_AXIS));

        inspectorPanel = new SBPanel(new GridBagLayout());
        inspectorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        SBLabel viewModeLabel = SBLabelFactory.createDefaultLabel(VIEW_MODE).build();
        viewModeCombo = TcpHexEditorBuilder.createViewModeCombo(codeArea);
        SBLabel modeLabel = SBLabelFactory.createDefaultLabel(CODE_TYPE).build();
        codeTypeCombo = TcpHexEditorBuilder.createCodeTypeCombo(codeArea);
        SBLabel encodingLabel = SBLabelFactory.createDefaultLabel(ENCODING).build();
        encodings = TcpHexEditorBuilder.createEncodingsComboAndBindWith(codeArea);
        SBLabel showUnprintableLabel = SBLabelFactory.createDefaultLabel(SHOW_UNPRINTABLE_LABEL_TEXT).build();
        showNonPrintable = TcpHexEditorBuilder.createShowNonPrintableCheckbox(codeArea);

        SBLabel position = SBLabelFactory.createDefaultLabel(DATA_POSITION).build();
        SBLabel positionValue = SBLabelFactory.createDefaultLabel("").build();
        positionValue.setHorizontalAlignment(SwingConstants.CENTER);
        positionValue.setText("0:0");
        positionValue.setToolTipText(CURSOR_POSITION);

        SBLabel totalLengthLabel = SBLabelFactory.createDefaultLabel(TOTAL_LENGTH).build();
        // Starts from the current data size; the data-changed listener below keeps it updated.
        SBLabel totalLengthValue = SBLabelFactory.createDefaultLabel(Long.toString(codeArea.getDataSize())).build();

        // Each change refreshes the length label and writes a full copy of the bytes to the
        // holder; for a 1,000-byte message, every edit produces a new 1,000-byte array.
        codeArea.addDataChangedListener(() -> {
            totalLengthValue.setText(Long.toString(codeArea.getDataSize()));
            holder.setBinaryData(TcpVirtGuiUtils.getByteArrayFromCodeArea(codeArea));
        });

        codeArea.addCaretMovedListener((caretPosition, section) -> {
            // With a null caret position the label keeps its last value.
            if (caretPosition != null) {
                // Written as dataPosition:codeOffset, for example "12:1" for data position 12 and
                // code offset 1.
                positionValue.setText(caretPosition.getDataPosition() + ":" + caretPosition.getCodeOffset());
            }
        });

        // Both file actions receive the code area and the same undo handler that the code area's
        // command handler uses.
        JButton saveAsButton = SBButtonBuilder.createSecondaryButton()
                .setAction(new TcpHexEditorBuilder.SaveDataToFile(codeArea, undoHandler)).build();
        JButton loadButton = SBButtonBuilder.createSecondaryButton()
                .setAction(new TcpHexEditorBuilder.LoadDataFromFile(codeArea, undoHandler)).build();

        constraints = new GridBagConstraintsHelper();

        // West anchor, horizontal fill and 2-pixel insets are set once and carry into later cells
        // unless changed.
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fillHorizontally();
        constraints.insets = new Insets(2, 2, 2, 2);

        inspectorPanel.add(viewModeLabel, constraints);
        constraints.nextCell().setWeights(1, 0).fillHorizontally();
        inspectorPanel.add(viewModeCombo, constraints);
        constraints.nextCell();
        inspectorPanel.add(encodingLabel, constraints);
        constraints.nextCell().setWeights(1, 0).fillHorizontally();
        inspectorPanel.add(encodings, constraints);

        // The grid has two rows of two label/control pairs: view mode and encoding, then code type
        // and show unprintable.
        constraints.nextRow();
        inspectorPanel.add(modeLabel, constraints);
        constraints.nextCell().setWeights(1, 0).fillHorizontally();
        inspectorPanel.add(codeTypeCombo, constraints);

        constraints.nextCell();
        inspectorPanel.add(showUnprintableLabel, constraints);
        constraints.nextCell().fillHorizontally();

        constraints.setWeights(1, 0);
        // The checkbox keeps its natural size while its cell still takes the horizontal weight.
        constraints.fill = GridBagConstraints.NONE;

        inspectorPanel.add(showNonPrintable, constraints);

        // Six columns separated by 5-pixel gaps, with a 10-pixel gap before the fifth column that
        // sets the buttons apart from position and length, in one row with 5-pixel margins.
        JPanel statusPanel = new SBPanel(new MigLayout("", "5[]5[]5[]5[]10[]5[]5", "5[]5"));
        statusPanel.add(position);
        statusPanel.add(positionValue);
        statusPanel.add(totalLengthLabel);
        statusPanel.add(totalLengthValue);
        statusPanel.add(saveAsButton, "");
        // Saving is always offered; loading only when the panel is editable.
        if (editable) {
            statusPanel.add(loadButton, "");
        }

        inspectorWrapperPanel.add(inspectorPanel);
        // Controls go at the top and the status bar at the bottom, around the editor placed in the
        // center by build().
        add(inspectorWrapperPanel, BorderLayout.NORTH);

        add(statusPanel, BorderLayout.SOUTH);
    }

    protected Optional<GridBagConstraintsHelper> getConstraintsHelper() {
        return Optional.ofNullable(constraints);
    }

    protected Optional<JPanel> getInspectorWrapperPanel() {
        return Optional.ofNullable(inspectorWrapperPanel);
    }

    protected Optional<JPanel> getInspectorPanel() {
        return Optional.ofNullable(inspectorPanel);
    }

    protected TcpDataHolder getHolder() {
        return holder;
    }

    private void initCodeArea() {
        codeArea = new CodeArea();
        HexViewerStyleTools.setStyle(codeArea);
        codeArea.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        codeArea.setEditable(editable);
        codeArea.setMinimumSize(new Dimension(200, 200));
        undoHandler = new CodeAreaUndoHandler(codeArea);
        // Commands go through the undo handler, which the popup menu and the file actions also
        // use.
        commandHandler = new CodeAreaOperationCommandHandler(codeArea, undoHandler);
        codeArea.setCommandHandler(commandHandler);
        TcpHexEditorBuilder.createPopupMenuForCodeArea(codeArea, undoHandler);

        // A non-editable panel both turns off editing and sets the READ_ONLY editation mode.
        if (!editable) {
            codeArea.setEditationAllowed(EditationAllowed.READ_ONLY);
        }

        editorPanel.add(codeArea);

        // A null or empty holder array gives an empty editable buffer; otherwise the holder's
        // bytes become the content.
        if (ArrayUtils.isNotEmpty(holder.getBinaryData())) {
            codeArea.setData(new ByteArrayEditableData(holder.getBinaryData()));
        } else {
            codeArea.setData(new ByteArrayEditableData());
        }
    }

    /**
     * Replaces the whole content under the same rule: null or empty input gives an empty buffer.
     */
    public void setData(byte[] data) {
        if (ArrayUtils.isNotEmpty(data)) {
            codeArea.setData(new ByteArrayEditableData(data));
        } else {
            codeArea.setData(new ByteArrayEditableData());
        }
    }

    /**
     * Applies each setting to the code area and mirrors it in the matching control; settings must
     * be non-null.
     */
    public void setSettings(TcpHexEditorBuilder.HexEditorSettings settings) {
        codeArea.setViewMode(settings.viewMode);

        // Selects the first combo item whose value equals the setting; if none matches, the combo
        // keeps its old selection while the code area already uses the new mode.
        for (int i = 0; i < viewModeCombo.getItemCount(); i++) {
            final TcpHexEditorBuilder.ViewModeItem item = viewModeCombo.getItemAt(i);
            if (item.getValue().equals(settings.viewMode)) {
                viewModeCombo.setSelectedItem(item);
                break;
            }
        }

        codeArea.setCodeType(settings.codeType);

        for (int i = 0; i < codeTypeCombo.getItemCount(); i++) {
            final TcpHexEditorBuilder.CodeTypeItem item = codeTypeCombo.getItemAt(i);
            if (item.getValue().equals(settings.codeType)) {
                codeTypeCombo.setSelectedItem(item);
                break;
            }
        }

        // Charset.forName throws for an unsupported or illegal name, and then the combo and the
        // unprintable setting are not updated.
        codeArea.setCharset(Charset.forName(settings.encoding));
        encodings.setSelectedItem(settings.encoding);

        codeArea.setShowUnprintableCharacters(settings.showNonPrintable);
        showNonPrintable.setSelected(settings.showNonPrintable);
    }
}
