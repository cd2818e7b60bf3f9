/*
 * Displays a byte array read-only in a resizable dialog, with a settings inspector on the left of
 * a horizontal split pane and the hex code area on the right. buildContent fixes the build order:
 * initCodeArea, then initInspector, which binds its combos and listeners to the code area, then
 * initButtons. Subclasses override these three protected hooks to change the area, the panel or
 * the buttons. Bytes given through setData are only shown if they are set before buildContent
 * creates the code area.
 */
package com.welvitro.servicev.core.ui.dialogs;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.servicev.core.ui.TcpHexEditorBuilder;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.exbin.deltahex.EditationAllowed;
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
    /**
     * Used only by the no-argument constructor. Subclasses passing their own size do not read
     * these.
     */
    public static final int DIALOG_DEFAULT_WIDTH = 1000;
    public static final int DIALOG_DEFAULT_HEIGHT = 600;

    protected JSplitPane mainPanel;
    protected JPanel inspectorPanel;
    /**
     * Created in initCodeArea and read by initInspector, so it is null until buildContent has run.
     */
    protected CodeArea codeArea;

    /**
     * Private copy taken by setData. It stays null until then, and a null array gives an empty
     * view.
     */
    private byte[] data;

    /**
     * Uses plain ByteArrayData, not an editable one, and sets both the editable flag and the
     * READ_ONLY editation mode so the view cannot change the bytes.
     */
    protected void initCodeArea() {
        codeArea = new CodeArea();
        codeArea.setEditable(false);
        codeArea.setEditationAllowed(EditationAllowed.READ_ONLY);
        if (data != null) {
            codeArea.setData(new ByteArrayData(data));
        } else {
            codeArea.setData(new ByteArrayData());
        }

        codeArea.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, GlobalStyles.Borders.DEFAULT_COLOR));
    }

    protected void initInspector() {
        // The column constraint puts a BASE gap on each side of the columns and the row constraint
        // a HALF gap between rows. The single "[]" spec also covers the second column that the
        // label and control pairs fill.
        inspectorPanel = new JPanel(new MigLayout("",
                GlobalStyles.Gap.BASE + "[]" + GlobalStyles.Gap.BASE,
                GlobalStyles.Gap.HALF + "[]" + GlobalStyles.Gap.HALF));
        inspectorPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, GlobalStyles.Borders.DEFAULT_COLOR));

        JLabel viewModeLabel = LabelFactory.createDefaultLabel(VIEW_MODE_LABEL_TEXT);
        JComboBox viewModeBox = TcpHexEditorBuilder.createViewModeCombo(codeArea);
        JLabel codeTypeLabel = LabelFactory.createDefaultLabel(CODE_TYPE_LABEL_TEXT);
        JComboBox codeTypeBox = TcpHexEditorBuilder.createCodeTypeCombo(codeArea);
        JLabel encodingLabel = LabelFactory.createDefaultLabel(ENCODING_LABEL_TEXT);
        JComboBox encodingBox = TcpHexEditorBuilder.createEncodingsComboAndBindWith(codeArea);
        JLabel dataPositionLabel = LabelFactory.createDefaultLabel(DATA_POSITION_LABEL_TEXT);
        JLabel dataPositionValue = LabelFactory.createDefaultLabel("");
        dataPositionValue.setHorizontalAlignment(JLabel.CENTER);
        dataPositionValue.setText(INITIAL_POSITION_TEXT);
        dataPositionValue.setToolTipText(CURSOR_POSITION_MESSAGE);
        JLabel totalLengthLabel = LabelFactory.createDefaultLabel(TOTAL_LENGTH_MESSAGE);
        JLabel totalLengthValue = LabelFactory.createDefaultLabel(Long.toString(codeArea.getDataSize()));
        // Keeps the length label in step with the data. Here the data only changes if a subclass
        // allows edits.
        codeArea.addDataChangedListener(() -> totalLengthValue.setText(Long.toString(codeArea.getDataSize())));
        codeArea.addCaretMovedListener((position, section) -> {
                    // The caret callback can deliver a null position, and in that case the label
                    // keeps its last text, which starts as "0:0".
                    if (position != null) {
                        dataPositionValue.setText(position.getDataPosition() + ":" + position.getCodeOffset());
                    }
                }
        );

        //Add layout
        inspectorPanel.add(viewModeLabel, "");
        inspectorPanel.add(viewModeBox, "wrap");
        inspectorPanel.add(codeTypeLabel, "");
        inspectorPanel.add(codeTypeBox, "wrap");
        inspectorPanel.add(encodingLabel, "");
        inspectorPanel.add(encodingBox, "wrap");
        // The separator spans both columns and grows to the panel width, so it divides the
        // settings from the position readouts.
        inspectorPanel.add(new JSeparator(SwingConstants.HORIZONTAL), "wrap, span 2, growx");
        inspectorPanel.add(dataPositionLabel, "");
        inspectorPanel.add(dataPositionValue, "wrap");
        inspectorPanel.add(totalLengthLabel, "");
        inspectorPanel.add(totalLengthValue, "wrap");
    }

    protected void initButtons() {
        Button button = ButtonFactory.createModalDialogButton(true);
        button.withAction(new CloseAction());
        addDefaultButton(button);
    }

    /**
     * The code area must exist before initInspector reads its size and registers listeners, and
     * both panels must be built before they are put into the split pane.
     */
    public JComponent buildContent() {
        mainPanel = UISupport.createHorizontalSplit();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(GlobalStyles.Gap.NONE, GlobalStyles.Gap.NONE,
                GlobalStyles.Gap.BASE, GlobalStyles.Gap.NONE));

        initCodeArea();
        initInspector();
        initButtons();
        mainPanel.setLeftComponent(inspectorPanel);
        mainPanel.setRightComponent(codeArea);

        return mainPanel;
    }

    @Override
    public boolean initLayout() {
        // Resizing is only turned on when the base dialog reports that its layout was set up, and
        // the same flag is returned unchanged.
        boolean layoutInitialized = super.initLayout();
        if (layoutInitialized) {
            setResizable(true);
        }
        return layoutInitialized;
    }

    /**
     * The dimension may be null and is passed through to the base dialog. The 500 by 300 minimum
     * still holds once resizing is enabled.
     */
    public HexViewerDialog(String title, @Nullable Dimension dimension) {
        super(title, dimension);
        setMinimumSize(new Dimension(500, 300));
    }

    public HexViewerDialog() {
        this(DIALOG_TITLE, new Dimension(DIALOG_DEFAULT_WIDTH, DIALOG_DEFAULT_HEIGHT));
    }

    /**
     * Calling clone on a null array throws a NullPointerException, so callers pass a real array.
     * The clone keeps later changes to the caller's array out of the view.
     */
    public void setData(byte[] data) {
        this.data = data.clone();
    }

    private class CloseAction extends AbstractAction {

        public CloseAction() {
            super(CLOSE_BUTTON_TITLE);
        }

        /**
         * Only disposes the dialog, because a read-only viewer has no state to write back.
         */
        public void actionPerformed(ActionEvent event) {
            dispose();
        }
    }
}
