// Stand-in for BinaryDataUndoUpdateListener of the deltahex operation module (deltahex 0.1.2
// "operation", not served on Maven Central): told when the undo history of a code area changes.
package org.exbin.deltahex.operation.undo;

import org.exbin.deltahex.operation.BinaryDataCommand;

public interface BinaryDataUndoUpdateListener {

    void undoCommandPositionChanged();

    void undoCommandAdded(BinaryDataCommand command);
}
