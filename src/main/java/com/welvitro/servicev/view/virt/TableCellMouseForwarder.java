package com.welvitro.servicev.view.virt;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;

/**
 * Dispatches mouse events to swing components inside cells in JXtable. Components inside cells get automatically
 * focused when clicked on them. This listener automatically grabs the component behind the cell under the mouse
 * event and dispatches the mouse event to that particular component.
 */
public class TableCellMouseForwarder extends MouseAdapter
{

    private final JXTable table;

    /**
     * This is the last cell under the mouse, in model coordinates. A value of -1 means none, so
     * the next cell entered always counts as a change.
     */
    private int currentRow = -1;
    private int currentCol = -1;

    /**
     * mouseMoved is only delivered if this is also registered as a mouse motion listener.
     */
    TableCellMouseForwarder( JXTable table )
    {
        this.table = table;
    }

    private void forwardEventToPanel( MouseEvent event )
    {
        Point p = new Point( event.getX(), event.getY() );
        int row = table.rowAtPoint( p );
        int col = table.getColumnModel().getColumnIndexAtX( p.x );

        if( row < 0 || col < 0 )
        {
            currentRow = -1;
            currentCol = -1;
            return;
        }

        int modelRow = table.convertRowIndexToModel( row );
        int modelCol = table.convertColumnIndexToModel( col );

        // Hover editing starts only when the mouse reaches a new cell, so moving within the edited
        // cell does not restart the editor.
        if( modelRow != currentRow || currentCol != modelCol )
        {
            currentRow = modelRow;
            currentCol = modelCol;

            if( event.getID() == MouseEvent.MOUSE_MOVED )
            {
                if( shouldChangeEditableCell( col, row, modelCol ) )
                    editCellAt( col, row );
            }
        }

        // Mimic a click selecting the cell to show the panel in the Incoming/Outgoing columns when selected
        if( ( SwingUtilities.isLeftMouseButton( event ) || SwingUtilities.isRightMouseButton( event ) ) &&
            ( modelCol == VirtTableModel.COLUMN_INCOMING || modelCol == VirtTableModel.COLUMN_OUTGOING ) )
        {
            editCellAt( col, row );
        }

        // The event goes to the panel stored in the model, translated into that panel's coordinate
        // space.
        Object comp = table.getModel().getValueAt( modelRow, modelCol );

        // Forward the event to the panel
        if( comp instanceof JPanel )
        {
            MouseEvent sub = SwingUtilities.convertMouseEvent( table, event, ( JPanel )comp );
            ( ( JPanel )comp ).dispatchEvent( sub );
        }

        // Force repaint after a change
        table.repaint();
    }

    private void editCellAt( int col, int row )
    {
        // Selection is set first, so the edited cell is also the selected one.
        table.setColumnSelectionInterval( col, col );
        table.setRowSelectionInterval( row, row );
        table.editCellAt( row, col );
    }

    private boolean shouldChangeEditableCell( int col, int row, int modelCol )
    {
        // This cell is already being edited, and starting again would replace the current editor.
        if( table.isEditing() && table.getEditingColumn() == col && table.getEditingRow() == row )
            return false;

        if( modelCol == VirtTableModel.COLUMN_SELECT_OPERATION ||
            modelCol == VirtTableModel.COLUMN_INCOMING || modelCol == VirtTableModel.COLUMN_OUTGOING )
            return true;

        return false;
    }

    @Override
    public void mouseClicked( MouseEvent e )
    {
        forwardEventToPanel( e );
    }

    @Override
    public void mouseEntered( MouseEvent e )
    {
        forwardEventToPanel( e );
    }

    @Override
    public void mouseExited( MouseEvent e )
    {
        forwardEventToPanel( e );
    }

    @Override
    public void mousePressed( MouseEvent e )
    {
        forwardEventToPanel( e );
    }

    @Override
    public void mouseReleased( MouseEvent e )
    {
        forwardEventToPanel( e );
    }

    @Override
    public void mouseMoved( MouseEvent e )
    {
        forwardEventToPanel( e );
    }
}
