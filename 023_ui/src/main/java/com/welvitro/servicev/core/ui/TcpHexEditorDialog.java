/*
 * Shows a hex editor dialog over a clone of a TcpDataHolder's bytes, with an inspector column of
 * view controls, save and load buttons, and live cursor and length labels. The OK action copies
 * the edited bytes back into the holder, clears canceled and records the current view settings
 * before disposing. The cancel path sets canceled and records the settings too, but leaves the
 * holder's bytes unchanged. Callers read isCanceled, getData and getSettings once the dialog is
 * gone. initInspector reads codeArea and undoHandler, so it depends on initCodeArea having run
 * first.
 */
package com.welvitro.servicev.core.ui;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;
import com.welvitro.servicev.core.ui.dialogs.HexViewerDialog;
import com.welvitro.servicev.core.ui.dialogs.HexViewerStyleTools;
import com.welvitro.soapui.ui.common.GridBagConstraintsHelper;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.lang.ArrayUtils;
import org.exbin.deltahex.EditationAllowed;
import org.exbin.deltahex.operation.swing.CodeAreaOperationCommandHandler;
import org.exbin.deltahex.operation.swing.CodeAreaUndoHandler;
import org.exbin.deltahex.swing.CodeArea;
import org.exbin.deltahex.swing.CodeAreaCommandHandler;
import org.exbin.utils.binary_data.ByteArrayEditableData;

public class TcpHexEditorDialog extends HexViewerDialog {
  private final static String TITLE = "HEX Editor";
  private final static String OK_BUTTON_TITLE = "OK";

  public static final String SHOW_UNPRINTABLE_LABEL_TEXT = "Show unprintable:";
  /**
   * Grid weights for the label column and the control column, so the label column takes slightly
   * more of any spare width (1.1 against 1.0).
   */
  private final static float FIRST_COLUMN_WEIGHT = 1.1F;
  private final static float SECOND_COLUMN_WEIGHT = 1.0F;

  private TcpDataHolder holder;
  private boolean editable;

  private CodeAreaUndoHandler undoHandler;
  private CodeAreaCommandHandler commandHandler;

  /**
   * Stays false until a close path sets it, and only dialogCancelled sets it to true.
   */
  private boolean canceled;

  /**
   * Null until the OK action or dialogCancelled calls createSettings.
   */
  private TcpHexEditorBuilder.HexEditorSettings settings;

  public TcpHexEditorDialog(TcpDataHolder holder, boolean editable) {
    super(TITLE, new Dimension(1000, 600));
    this.holder = holder;
    this.editable = editable;
  }

  @Override
  protected void initInspector() {
    JLabel viewModeLabel = LabelFactory.createDefaultLabel(TcpHexEditorPanel.VIEW_MODE);
    // Each builder call binds its control to codeArea, so codeArea must already exist at this
    // point.
    JComboBox<TcpHexEditorBuilder.ViewModeItem> viewModeBox = TcpHexEditorBuilder.createViewModeCombo(codeArea);
    JLabel codeTypeLabel = LabelFactory.createDefaultLabel(TcpHexEditorPanel.CODE_TYPE);
    JComboBox<TcpHexEditorBuilder.CodeTypeItem> codeTypeBox = TcpHexEditorBuilder.createCodeTypeCombo(codeArea);
    JLabel encodingLabel = LabelFactory.createDefaultLabel(TcpHexEditorPanel.ENCODING);
    JComboBox encodingBox = TcpHexEditorBuilder.createEncodingsComboAndBindWith(codeArea);
    JLabel showUnprintableLabel = LabelFactory.createDefaultLabel(SHOW_UNPRINTABLE_LABEL_TEXT);
    JCheckBox showUnprintableBox = TcpHexEditorBuilder.createShowNonPrintableCheckbox(codeArea);

    JLabel dataPositionLabel = LabelFactory.createDefaultLabel(TcpHexEditorPanel.DATA_POSITION);
    JLabel cursorPositionLabel = LabelFactory.createDefaultLabel("");
    cursorPositionLabel.setHorizontalAlignment(SwingConstants.CENTER);
    cursorPositionLabel.setText("0:0");
    cursorPositionLabel.setToolTipText(TcpHexEditorPanel.CURSOR_POSITION);

    JLabel totalLengthLabel = LabelFactory.createDefaultLabel(TcpHexEditorPanel.TOTAL_LENGTH);
    JLabel totalLengthValueLabel = LabelFactory.createDefaultLabel(Long.toString(codeArea.getDataSize()));
    // Refreshes the length label from the live data size after every data change.
    codeArea.addDataChangedListener(() -> totalLengthValueLabel.setText(Long.toString(codeArea.getDataSize())));
    codeArea.addCaretMovedListener((position, section) -> {
      // Null positions are ignored. Otherwise the label shows the data position, a colon, then the
      // code offset, so data position 5 with code offset 1 shows as 5:1.
      if (position != null) {
        cursorPositionLabel.setText(position.getDataPosition() + ":" + position.getCodeOffset());
      }
    });

    Button saveButton = ButtonFactory.createDesktopRoundedButton();
    // Both file actions receive the same undoHandler as the popup menu, so it must be non-null
    // here, which initCodeArea ensures.
    saveButton.withAction(new TcpHexEditorBuilder.SaveDataToFile(codeArea, undoHandler));
    Button loadButton = ButtonFactory.createDesktopRoundedButton();
    // The load button is built in every mode but only placed in the panel when editable, so
    // read-only dialogs offer only saving.
    loadButton.withAction(new TcpHexEditorBuilder.LoadDataFromFile(codeArea, undoHandler));

    JPanel panel = new JPanel(new GridBagLayout());

    GridBagConstraintsHelper helper = new GridBagConstraintsHelper();
    helper.setTopOffset(GlobalStyles.Gap.DOUBLE).setBottomOffset(GlobalStyles.Gap.HALF);
    helper.setRightOffset(GlobalStyles.Gap.BASE).setLeftOffset(GlobalStyles.Gap.DOUBLE);
    // First cell of each row is the label column: no fill, aligned to the line start.
    helper.fillNone().setAnchor(GridBagConstraints.LINE_START).setWeights(FIRST_COLUMN_WEIGHT, 0f);

    panel.add(viewModeLabel, helper);
    helper.nextCell().fillHorizontally().setWeights(SECOND_COLUMN_WEIGHT, 0f)
            .span().setRightOffset(GlobalStyles.Gap.DOUBLE);
    panel.add(viewModeBox, helper);

    // Rows after the first use a half gap on top, so only the first row gets the doubled top gap.
    helper.setTopOffset(GlobalStyles.Gap.HALF).setRightOffset(GlobalStyles.Gap.BASE);
    helper.nextRow().fillNone().setWeights(FIRST_COLUMN_WEIGHT, 0f).fillNone();
    panel.add(codeTypeLabel, helper);
    helper.nextCell().fillHorizontally().setWeights(SECOND_COLUMN_WEIGHT, 0f).setRightOffset(GlobalStyles.Gap.DOUBLE);
    panel.add(codeTypeBox, helper);

    helper.nextRow().fillNone().setWeights(FIRST_COLUMN_WEIGHT, 0f).setRightOffset(GlobalStyles.Gap.BASE);
    panel.add(encodingLabel, helper);
    helper.nextCell().fillHorizontally().setWeights(SECOND_COLUMN_WEIGHT, 0f).setRightOffset(GlobalStyles.Gap.DOUBLE);
    panel.add(encodingBox, helper);

    helper.nextRow().fillNone();
    panel.add(showUnprintableLabel, helper);
    helper.nextCell();
    panel.add(showUnprintableBox, helper);

    // Separator rows drop both side offsets and fill horizontally, so the line runs edge to edge.
    helper.nextRow().setLeftOffset(0).setRightOffset(0)
            .setTopOffset(GlobalStyles.Gap.BASE_AND_HALF).fillHorizontally();
    panel.add(createHorizontalSeparator(), helper);

    // Side offsets are restored after the separator, otherwise the buttons would sit flush against
    // the panel edges.
    helper.nextRow().fillNone().setRightOffset(GlobalStyles.Gap.DOUBLE).setLeftOffset(GlobalStyles.Gap.DOUBLE);
    panel.add(saveButton, helper);

    if (editable) {
      helper.nextRow().setTopOffset(GlobalStyles.Gap.HALF);
      panel.add(loadButton, helper);
    }

    // Uses the same zero-offset separator pattern, and the offsets are restored right after so the
    // position rows are indented again.
    helper.nextRow().setLeftOffset(0).setRightOffset(0).fillHorizontally().setTopOffset(GlobalStyles.Gap.BASE_AND_HALF);
    panel.add(createHorizontalSeparator(), helper);
    helper.setRightOffset(GlobalStyles.Gap.DOUBLE).setLeftOffset(GlobalStyles.Gap.DOUBLE);

    helper.nextRow().fillNone();
    panel.add(dataPositionLabel, helper);
    helper.nextCell().setTopOffset(GlobalStyles.Gap.HALF);
    panel.add(cursorPositionLabel, helper);
    helper.nextRow();
    panel.add(totalLengthLabel, helper);
    helper.nextCell();
    panel.add(totalLengthValueLabel, helper);

    panel.add(new JPanel());

    // The grid sits in the NORTH of a BorderLayout, so it keeps its preferred height instead of
    // stretching down the dialog.
    inspectorPanel = new JPanel(new BorderLayout());
    inspectorPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, GlobalStyles.Borders.DEFAULT_COLOR));
    inspectorPanel.add(panel, BorderLayout.NORTH);
  }

  @Override
  protected void initCodeArea() {
    codeArea = new CodeArea();
    HexViewerStyleTools.setStyle(codeArea);
    codeArea.setEditable(editable);
    // Edits go through the command handler into undoHandler, which is the same handler the popup
    // menu and the file actions receive, so they share one undo history.
    undoHandler = new CodeAreaUndoHandler(codeArea);
    commandHandler = new CodeAreaOperationCommandHandler(codeArea, undoHandler);
    codeArea.setCommandHandler(commandHandler);
    TcpHexEditorBuilder.createPopupMenuForCodeArea(codeArea, undoHandler);
    // Besides setEditable(false), read-only dialogs also force the editation mode to READ_ONLY.
    if (!editable) {
      codeArea.setEditationAllowed(EditationAllowed.READ_ONLY);
    }

    // Edit a copy so that cancelling leaves the holder's data untouched
    if (ArrayUtils.isNotEmpty(holder.getBinaryData())) {
      // A null or zero-length array takes the else branch, so the editor always starts with a data
      // object, possibly empty.
      codeArea.setData(new ByteArrayEditableData(holder.getBinaryData().clone()));
    } else {
      codeArea.setData(new ByteArrayEditableData());
    }
    codeArea.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, GlobalStyles.Borders.DEFAULT_COLOR));
  }

  @Override
  protected void initButtons() {
    // The OK button becomes the default button, and the cancel button comes from the base class.
    Button button = ButtonFactory.createModalDialogButton(true);
    button.withAction(new SaveDataAction()).withText(OK_BUTTON_TITLE);
    button.withSize(new Dimension(78, 28));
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

    @Override
    public void actionPerformed(ActionEvent e) {
      // The steps run in this order: the bytes go into the holder, canceled is cleared, settings
      // are captured from the live code area, and only then is the dialog disposed.
      holder.setBinaryData(TcpVirtGuiUtils.getByteArrayFromCodeArea(codeArea));
      canceled = false;
      createSettings();
      dispose();
    }
  }

  /**
   * On the cancel path the holder keeps its old bytes, but settings are still captured so view
   * changes made before cancelling carry over.
   */
  protected void dialogCancelled() {
    canceled = true;
    createSettings();
    dispose();
  }

  private void createSettings() {
    settings = new TcpHexEditorBuilder.HexEditorSettings();
    // The fields map as b for code type, a for view mode, d for the unprintable flag and c for the
    // charset name. The panel's setSettings reads them the same way and turns c back into a
    // Charset.
    settings.b = codeArea.getCodeType();
    settings.a = codeArea.getViewMode();
    settings.d = codeArea.isShowUnprintableCharacters();
    settings.c = codeArea.getCharset().name();
  }

  public TcpHexEditorBuilder.HexEditorSettings getSettings() {
    return settings;
  }

  /**
   * Copies the code area's bytes afresh on each call and returns the edited bytes even after
   * cancel, so callers check isCanceled first.
   */
  public byte[] getData() {
    return TcpVirtGuiUtils.getByteArrayFromCodeArea(codeArea);
  }
}
