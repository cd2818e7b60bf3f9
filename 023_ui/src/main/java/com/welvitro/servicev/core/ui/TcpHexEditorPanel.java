/*
 * Embeds a hex editor for a TcpDataHolder in a panel. The code area fills the center, a grid of
 * view controls sits above, and a status row with cursor position, total length and save or load
 * buttons sits below. Unlike the dialog, it passes the holder's array to the code area without
 * cloning it, and it writes every change back to the holder through a data-changed listener.
 * setData and setSettings let a separate editor window push its results back in. build must run
 * initCodeArea before initInspector, since the inspector controls bind to codeArea.
 */
package com.welvitro.servicev.core.ui;

import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;
import com.welvitro.servicev.core.ui.dialogs.HexViewerStyleTools;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.nio.charset.Charset;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.ArrayUtils;
import org.exbin.deltahex.EditationAllowed;
import org.exbin.deltahex.operation.swing.CodeAreaOperationCommandHandler;
import org.exbin.deltahex.operation.swing.CodeAreaUndoHandler;
import org.exbin.deltahex.swing.CodeArea;
import org.exbin.deltahex.swing.CodeAreaCommandHandler;
import org.exbin.utils.binary_data.ByteArrayEditableData;

public class TcpHexEditorPanel extends JPanel {
  public final static String SHOW_UNPRINTABLE_LABEL_TEXT = "Show unprintable";
  public static final String VIEW_MODE = "View mode:";
  public static final String CODE_TYPE = "Code type:";
  public static final String ENCODING = "Encoding:";
  public static final String DATA_POSITION = "Data position:";
  public static final String TOTAL_LENGTH = "Total message length:";
  public static final String CURSOR_POSITION = "Current cursor position";

  /**
   * Receives every edited byte array through the data-changed listener set up in initInspector.
   */
  private TcpDataHolder holder;

  private CodeArea codeArea;
  private JPanel editorPanel;
  private JPanel inspectorPanel;

  private boolean editable;

  private CodeAreaUndoHandler undoHandler;
  private CodeAreaCommandHandler commandHandler;

  /**
   * These controls are kept as fields so that setSettings can move their selection later.
   */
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
    editorPanel = new JPanel(new BorderLayout());
    initCodeArea();
    initInspector();
    add(editorPanel, BorderLayout.CENTER);
  }


  private void initInspector() {
    // Six columns with 5-pixel gaps and two rows, where each "wrap" ends a row after four cells,
    // giving two label and control pairs per row.
    inspectorPanel = new JPanel(new MigLayout("",
            "5[]5[]5[]5[]5[]5[]5",
            "5[]5[]5"));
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
    JLabel cursorPositionLabel = new JLabel();
    cursorPositionLabel.setHorizontalAlignment(SwingConstants.CENTER);
    cursorPositionLabel.setText("0:0");
    cursorPositionLabel.setToolTipText(CURSOR_POSITION);

    JLabel totalLengthLabel = LabelFactory.createDefaultLabel(TOTAL_LENGTH);
    JLabel totalLengthValueLabel = LabelFactory.createDefaultLabel(Long.toString(codeArea.getDataSize()));
    // Every edit is written straight back to the holder
    codeArea.addDataChangedListener(() -> {
      totalLengthValueLabel.setText(Long.toString(codeArea.getDataSize()));
      // getByteArrayFromCodeArea builds a new array each time, so the holder receives a fresh copy
      // on every change.
      holder.setBinaryData(TcpVirtGuiUtils.getByteArrayFromCodeArea(codeArea));
    });
    codeArea.addCaretMovedListener((position, section) -> {
      if (position != null) {
        cursorPositionLabel.setText(position.getDataPosition() + ":" + position.getCodeOffset());
      }
    });

    Button saveButton = ButtonFactory.createDesktopRoundedButton();
    saveButton.withAction(new TcpHexEditorBuilder.SaveDataToFile(codeArea, undoHandler));
    Button loadButton = ButtonFactory.createDesktopRoundedButton();
    // The load button is created in every mode, but it is added to the status row only when
    // editable.
    loadButton.withAction(new TcpHexEditorBuilder.LoadDataFromFile(codeArea, undoHandler));


    inspectorPanel.add(viewModeLabel, "");
    inspectorPanel.add(viewModeCombo, "");
    inspectorPanel.add(encodingLabel, "");
    inspectorPanel.add(encodings, "wrap");
    inspectorPanel.add(codeTypeLabel, "");
    inspectorPanel.add(codeTypeCombo, "");
    inspectorPanel.add(showUnprintableLabel, "");
    inspectorPanel.add(showNonPrintable, "wrap");

    // In the status row, the four status labels are followed by a 10-pixel gap that sets them
    // apart from the file buttons.
    JPanel panel = new JPanel(new MigLayout("",
            "5[]5[]5[]5[]10[]5[]5",
            "5[]5"));
    panel.add(dataPositionLabel);
    panel.add(cursorPositionLabel);
    panel.add(totalLengthLabel);
    panel.add(totalLengthValueLabel);
    panel.add(saveButton, "");
    if (editable) {
      panel.add(loadButton, "");
    }

    add(inspectorPanel, BorderLayout.NORTH);
    add(panel, BorderLayout.SOUTH);
  }

  /**
   * Adds codeArea to editorPanel, so editorPanel must already exist, which build guarantees by
   * creating it first.
   */
  private void initCodeArea() {
    codeArea = new CodeArea();
    HexViewerStyleTools.setStyle(codeArea);
    codeArea.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    codeArea.setEditable(editable);
    codeArea.setMinimumSize(new Dimension(200, 200));
    undoHandler = new CodeAreaUndoHandler(codeArea);
    commandHandler = new CodeAreaOperationCommandHandler(codeArea, undoHandler);
    codeArea.setCommandHandler(commandHandler);
    TcpHexEditorBuilder.createPopupMenuForCodeArea(codeArea, undoHandler);
    if (!editable) {
      codeArea.setEditationAllowed(EditationAllowed.READ_ONLY);
    }
    editorPanel.add(codeArea);
    byte[] binaryData = holder.getBinaryData();
    if (ArrayUtils.isNotEmpty(binaryData)) {
      // The holder's array is passed as it is, without the clone the dialog makes.
      codeArea.setData(new ByteArrayEditableData(binaryData));
    } else {
      codeArea.setData(new ByteArrayEditableData());
    }
  }

  /**
   * Replaces the displayed data, and null or zero-length input gives empty data.
   */
  public void setData(byte[] data) {
    if (ArrayUtils.isNotEmpty(data)) {
      codeArea.setData(new ByteArrayEditableData(data));
    } else {
      codeArea.setData(new ByteArrayEditableData());
    }
  }

  /**
   * settings must be non-null, which OpenInWindowAction checks before calling. Each value is
   * applied to codeArea first, and then the matching control is moved so the inspector shows what
   * the code area uses.
   */
  public void setSettings(TcpHexEditorBuilder.HexEditorSettings settings) {
    codeArea.setViewMode(settings.a);
    // Searches the items one by one by value, and if none matches, the combo keeps its previous
    // selection.
    for (int i = 0; i < viewModeCombo.getItemCount(); i++) {
      TcpHexEditorBuilder.ViewModeItem item = viewModeCombo.getItemAt(i);
      if (item.getValue().equals(settings.a)) {
        viewModeCombo.setSelectedItem(item);
        break;
      }
    }
    codeArea.setCodeType(settings.b);
    for (int i = 0; i < codeTypeCombo.getItemCount(); i++) {
      TcpHexEditorBuilder.CodeTypeItem item = codeTypeCombo.getItemAt(i);
      if (item.getValue().equals(settings.b)) {
        codeTypeCombo.setSelectedItem(item);
        break;
      }
    }
    // Charset.forName throws for an unknown or unsupported name, and the names the dialog stores
    // come from Charset.name().
    codeArea.setCharset(Charset.forName(settings.c));
    encodings.setSelectedItem(settings.c);
    codeArea.setShowUnprintableCharacters(settings.d);
    showNonPrintable.setSelected(settings.d);
  }
}
