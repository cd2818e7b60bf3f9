// Stand-in for CodeAreaUndoHandler of the deltahex operation module (deltahex 0.1.2 "operation",
// not served on Maven Central): the undo history of one code area. Commands are recorded by
// CodeAreaOperationCommandHandler; undo and redo move along the list.
package org.exbin.deltahex.operation.swing;

import org.exbin.deltahex.operation.BinaryDataCommand;
import org.exbin.deltahex.operation.undo.BinaryDataUndoUpdateListener;
import org.exbin.deltahex.swing.CodeArea;

import java.util.ArrayList;
import java.util.List;

public class CodeAreaUndoHandler {

    private final CodeArea codeArea;
    private final List<BinaryDataCommand> commands = new ArrayList<>();
    private final List<BinaryDataUndoUpdateListener> listeners = new ArrayList<>();
    private int position;
    private int syncPoint;

    public CodeAreaUndoHandler(CodeArea codeArea) {
        this.codeArea = codeArea;
    }

    /**
     * Drops the commands that were undone, then appends the new one.
     */
    public void addCommand(BinaryDataCommand command) {
        commands.subList(position, commands.size()).clear();
        if (syncPoint > position) {
            syncPoint = -1;
        }
        commands.add(command);
        position++;
        listeners.forEach(listener -> listener.undoCommandAdded(command));
    }

    public void performUndo() {
        if (canUndo()) {
            position--;
            commands.get(position).undo();
            fireUndoPositionChanged();
        }
    }

    public void performRedo() {
        if (canRedo()) {
            commands.get(position).redo();
            position++;
            fireUndoPositionChanged();
        }
    }

    public boolean canUndo() {
        return position > 0;
    }

    public boolean canRedo() {
        return position < commands.size();
    }

    /**
     * Marks the current state as saved.
     */
    public void setSyncPoint() {
        syncPoint = position;
    }

    public void clear() {
        commands.clear();
        position = 0;
        syncPoint = 0;
        fireUndoPositionChanged();
    }

    public void addUndoUpdateListener(BinaryDataUndoUpdateListener listener) {
        listeners.add(listener);
    }

    private void fireUndoPositionChanged() {
        listeners.forEach(BinaryDataUndoUpdateListener::undoCommandPositionChanged);
    }
}
