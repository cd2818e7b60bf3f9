/*
 * Shows the bytes of a TcpDataHolder in a hex code area next to an inspector panel. The panel
 * holds view mode, code type, encoding and unprintable-character controls, save and load buttons,
 * and live cursor-position and length readouts. initCodeArea creates the code area, its undo and
 * command handlers, and a copy of the holder's bytes; initInspector then binds its controls to
 * that area. Edits change only the copy until OK writes the bytes back into the holder. Both OK
 * and Cancel snapshot the display settings and close the dialog, after which callers read
 * isCanceled, getSettings and getData.
 */
package com.welvitro.servicev.core.ui;

import com.eviware.soapui.support.SBPanel;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;
import com.welvitro.servicev.core.ui.TcpHexEditorBuilder.CodeTypeItem;
import com.welvitro.servicev.core.ui.TcpHexEditorBuilder.HexEditorSettings;
import com.welvitro.servicev.core.ui.TcpHexEditorBuilder.LoadDataFromFile;
import com.welvitro.servicev.core.ui.TcpHexEditorBuilder.SaveDataToFile;
import com.welvitro.servicev.core.ui.TcpHexEditorBuilder.ViewModeItem;
import com.welvitro.servicev.core.ui.dialogs.HexViewerDialog;
import com.welvitro.servicev.core.ui.dialogs.HexViewerStyleTools;
import com.welvitro.soapui.ui.common.GridBagConstraintsHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.apache.commons.lang3.ArrayUtils;
import org.exbin.deltahex.EditationAllowed;
import org.exbin.deltahex.operation.swing.CodeAreaOperationCommandHandler;
import org.exbin.deltahex.operation.swing.CodeAreaUndoHandler;
import org.exbin.deltahex.swing.CodeArea;
import org.exbin.deltahex.swing.CodeAreaCommandHandler;
import org.exbin.utils.binary_data.ByteArrayEditableData;

import static com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory.createDefaultLabel;

public class TcpHexEditorDialog extends HexViewerDialog
{

    private static final String TITLE = "HEX Editor";
    private static final String OK_BUTTON_TITLE = "OK";
    public static final String SHOW_UNPRINTABLE_LABEL_TEXT = "Show unprintable:";
    private static final float FIRST_COLUMN_WEIGHT = 0.0f;
    private static final float SECOND_COLUMN_WEIGHT = 1.0f;

    /**
     * Supplies the initial bytes and, only when OK is pressed, receives the edited ones.
     */
    private TcpDataHolder holder;
    /**
     * When false, the code area is read-only and the load button is left out of the panel.
     */
    private boolean editable;
    /**
     * The same handler goes to the command handler, the popup menu and the save and load actions.
     */
    private CodeAreaUndoHandler undoHandler;
    private CodeAreaCommandHandler commandHandler;
    /**
     * Stays false until the dialog closes: Cancel sets it true and OK sets it false.
     */
    private boolean canceled;
    /**
     * Null until OK or Cancel calls createSettings.
     */
    private HexEditorSettings settings;

    public TcpHexEditorDialog( TcpDataHolder holder, boolean editable )
    {
        super( TITLE, new Dimension( 1000, 600 ) );
        this.holder = holder;
        this.editable = editable;
    }

    /**
     * Reads codeArea and undoHandler, so it expects initCodeArea to have run first. Otherwise
     * getDataSize below would be called on a null area, and the save and load actions would
     * receive a null handler.
     */
    @Override
    protected void initInspector()
    {
        SBLabel viewModeLabel = createDefaultLabel( "View mode:" ).build();

        JComboBox<ViewModeItem> viewModeCombo = TcpHexEditorBuilder.createViewModeCombo( codeArea );

        SBLabel modeLabel = createDefaultLabel( "Code type:" ).build();
        JComboBox<CodeTypeItem> codeType = TcpHexEditorBuilder.createCodeTypeCombo( codeArea );

        SBLabel encodingLabel = createDefaultLabel( "Encoding:" ).build();
        JComboBox encodings = TcpHexEditorBuilder.createEncodingsComboAndBindWith( codeArea );

        SBLabel showUnprintableLabel = createDefaultLabel( SHOW_UNPRINTABLE_LABEL_TEXT ).build();
        JCheckBox showNonPrintable = TcpHexEditorBuilder.createShowNonPrintableCheckbox( codeArea );

        SBLabel position = createDefaultLabel( "Data position:" ).build();
        SBLabel positionValue = createDefaultLabel( "" ).build();
        // Starts at 0:0, the data position and code offset of a caret that has not moved yet.
        positionValue.setText( "0:0" );
        positionValue.setToolTipText( "Current cursor position" );

        SBLabel totalLengthLabel = createDefaultLabel( "Total message length:" ).build();
        // Filled once here from the current size; the data-changed listener below keeps it
        // current. For example, inserting two bytes into a 10-byte message changes the text from
        // 10 to 12.
        SBLabel totalLengthValue = createDefaultLabel( Long.toString( codeArea.getDataSize() ) ).build();

        codeArea.addDataChangedListener( () -> totalLengthValue.setText( Long.toString( codeArea.getDataSize() ) ) );

        // Shows dataPosition:codeOffset, for example 5:1 when the caret sits at data position 5
        // with code offset 1. A null caret position leaves the previous text in place.
        codeArea.addCaretMovedListener( ( caretPosition, section ) ->
        {
            if( caretPosition != null )
            {
                positionValue.setText( caretPosition.getDataPosition() + ":" + caretPosition.getCodeOffset() );
            }
        } );

        // Both actions share the code area and undo handler that the popup menu also uses.
        JButton saveAsButton = SBButtonBuilder.createSecondaryButton().
                setAction( new SaveDataToFile( codeArea, undoHandler ) ).build();

        JButton loadButton = SBButtonBuilder.createSecondaryButton().
                setAction( new LoadDataFromFile( codeArea, undoHandler ) ).build();

        // Two-column grid: labels sit in the first column with weight 0 and controls in the second
        // with weight 1, so only the controls widen when the panel grows.
        JPanel controlsPanel = new SBPanel( new GridBagLayout() );

        GridBagConstraintsHelper constraintsHelper = new GridBagConstraintsHelper();
        constraintsHelper.setTopOffset(16).setBottomOffset(4);
        constraintsHelper.setRightOffset(8).setLeftOffset(16);

        // The first row keeps the top offset of 16 set above; later rows drop it to 4.
        constraintsHelper.fillHorizontally().setAnchor( GridBagConstraints.LINE_START ).setWeights( FIRST_COLUMN_WEIGHT, 0 ).setRightOffset( 0 );
        controlsPanel.add( viewModeLabel, constraintsHelper );
        constraintsHelper.nextCell().fillHorizontally().setWeights( SECOND_COLUMN_WEIGHT, 0 ).span().setLeftOffset(8).setRightOffset(16);
        controlsPanel.add( viewModeCombo, constraintsHelper );

        //Remove right indent from all labels
        constraintsHelper.setTopOffset(4).setRightOffset( 0 );
        constraintsHelper.nextRow().span( 1 ).fillHorizontally().setWeights( FIRST_COLUMN_WEIGHT, 0 ).setLeftOffset(16).setRightOffset( 0 );
        controlsPanel.add( modeLabel, constraintsHelper );
        constraintsHelper.nextCell().span().fillHorizontally().setWeights( SECOND_COLUMN_WEIGHT, 0 ).setLeftOffset(8).setRightOffset(16);
        controlsPanel.add( codeType, constraintsHelper );

        constraintsHelper.nextRow().span(1).fillHorizontally().setWeights( FIRST_COLUMN_WEIGHT, 0 ).setLeftOffset(16).setRightOffset( 0 );
        controlsPanel.add( encodingLabel, constraintsHelper );
        constraintsHelper.nextCell().span().fillHorizontally().setWeights( SECOND_COLUMN_WEIGHT, 0 ).setLeftOffset(8).setRightOffset(16);
        controlsPanel.add( encodings, constraintsHelper );
        constraintsHelper.nextRow().span(1).fillHorizontally().setWeights( FIRST_COLUMN_WEIGHT, 0 ).setLeftOffset(16).setRightOffset( 0 );
        controlsPanel.add( showUnprintableLabel, constraintsHelper );

        constraintsHelper.nextCell().setWeights( SECOND_COLUMN_WEIGHT, 0 ).setLeftOffset(8).setRightOffset(16);;
        controlsPanel.add( showNonPrintable, constraintsHelper );

        //Separator
        constraintsHelper.nextRow().setLeftOffset(0).setRightOffset(0).setTopOffset(12).fillHorizontally().span();
        controlsPanel.add( createHorizontalSeparator(), constraintsHelper );

        // fillNone keeps the buttons at their natural size instead of stretching them across the
        // two spanned columns.
        constraintsHelper.nextRow().span(2).fillNone().setRightOffset(16).setLeftOffset(16);
        controlsPanel.add( saveAsButton, constraintsHelper );

        // Loading replaces the data, so the button is added only when the dialog is editable.
        if( editable )
        {
            constraintsHelper.nextRow().setTopOffset(4);
            controlsPanel.add( loadButton, constraintsHelper );
        }

        //Separator
        constraintsHelper.nextRow().setLeftOffset(0).setRightOffset(0).fillHorizontally().setTopOffset(12).span();
        controlsPanel.add( createHorizontalSeparator(), constraintsHelper );

        // Restores the side offsets that the full-width separator row had set to 0.
        constraintsHelper.setLeftOffset(16).setRightOffset(0);
        constraintsHelper.nextRow().span( 1 ).fillHorizontally().setWeights( FIRST_COLUMN_WEIGHT, 0 );
        controlsPanel.add( position, constraintsHelper );
        constraintsHelper.nextCell().setWeights( SECOND_COLUMN_WEIGHT, 0 );
        constraintsHelper.setLeftOffset(8).setRightOffset(16);
        controlsPanel.add( positionValue, constraintsHelper );

        constraintsHelper.nextRow().setWeights( FIRST_COLUMN_WEIGHT, 0 ).setLeftOffset(16).setRightOffset(0);;
        controlsPanel.add( totalLengthLabel, constraintsHelper );
        constraintsHelper.nextCell().setWeights( SECOND_COLUMN_WEIGHT, 0 ).setLeftOffset(8).setRightOffset(16);
        controlsPanel.add( totalLengthValue, constraintsHelper );

        controlsPanel.add( new SBPanel() );

        inspectorPanel = new SBPanel( new BorderLayout() );
        // One-pixel right border; the code area carries a matching one-pixel left border.
        inspectorPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, GlobalStyles.Borders.DEFAULT_COLOR));
        // BorderLayout.NORTH keeps the controls at their preferred height at the top instead of
        // stretching them over the whole inspector.
        inspectorPanel.add( controlsPanel, BorderLayout.NORTH );
    }

    @Override
    protected void initCodeArea()
    {
        codeArea = new CodeArea();
        HexViewerStyleTools.setStyle( codeArea );

        codeArea.setEditable( editable );

        // The handlers are created before the popup menu so that the menu can share undoHandler.
        undoHandler = new CodeAreaUndoHandler( codeArea );
        commandHandler = new CodeAreaOperationCommandHandler( codeArea, undoHandler );

        codeArea.setCommandHandler( commandHandler );

        TcpHexEditorBuilder.createPopupMenuForCodeArea( codeArea, undoHandler );

        // Besides setEditable, a non-editable dialog also switches the area to READ_ONLY editation
        // mode.
        if( !editable )
        {
            codeArea.setEditationAllowed( EditationAllowed.READ_ONLY );
        }
        // Null or empty holder data both produce an empty buffer. Otherwise a clone is loaded, so
        // edits never touch the holder's array, and after Cancel the holder keeps its original
        // bytes.
        if( ArrayUtils.isNotEmpty( holder.getBinaryData() ) )
        {
            codeArea.setData( new ByteArrayEditableData( holder.getBinaryData().clone() ) );
        }
        else
        {
            codeArea.setData( new ByteArrayEditableData() );
        }

        codeArea.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, GlobalStyles.Borders.DEFAULT_COLOR));
    }

    @Override
    protected void initButtons()
    {
        // OK is registered as the default button and runs SaveDataAction.
        JButton okButton = SBButtonBuilder.createPrimaryButton().setAction( new SaveDataAction() ).setText( OK_BUTTON_TITLE ).build();
        addDefaultButton( okButton );
        addCancelButton();
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    /**
     * Copies the code area's current bytes into the holder, marks the dialog as not canceled,
     * records the settings, and only then disposes the dialog.
     */
    private class SaveDataAction extends AbstractAction
    {
        public SaveDataAction()
        {
            super( OK_BUTTON_TITLE );
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            holder.setBinaryData( TcpVirtGuiUtils.getByteArrayFromCodeArea( codeArea ) );

            canceled = false;
            createSettings();
            dispose();

        }
    }

    /**
     * Leaves the holder untouched but still records the settings, so display choices made before
     * cancelling remain available from getSettings.
     */
    protected void dialogCancelled()
    {
        canceled = true;
        createSettings();
        dispose();
    }

    /**
     * Snapshots the code type, view mode, unprintable flag and charset from the code area. The
     * encoding is stored as the charset's name string, for example UTF-8.
     */
    private void createSettings()
    {
        settings = new HexEditorSettings();
        settings.codeType = codeArea.getCodeType();
        settings.viewMode = codeArea.getViewMode();
        settings.showNonPrintable = codeArea.isShowUnprintableCharacters();
        settings.encoding = codeArea.getCharset().name();
    }

    public HexEditorSettings getSettings()
    {
        return settings;
    }

    /**
     * Reads the code area directly rather than the holder, so after Cancel it still returns the
     * edited bytes, not the ones the holder kept.
     */
    public byte[] getData()
    {
        return TcpVirtGuiUtils.getByteArrayFromCodeArea( codeArea );
    }

}
