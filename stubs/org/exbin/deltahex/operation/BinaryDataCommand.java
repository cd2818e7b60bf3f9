// Stand-in for BinaryDataCommand of the deltahex operation module (deltahex 0.1.2 "operation",
// not served on Maven Central): one undoable edit of the data of a code area, kept as the data
// before and after the edit.
package org.exbin.deltahex.operation;

import org.exbin.deltahex.swing.CodeArea;
import org.exbin.utils.binary_data.BinaryData;
import org.exbin.utils.binary_data.EditableBinaryData;

public class BinaryDataCommand {

    private final CodeArea codeArea;
    private final BinaryData before;
    private final BinaryData after;

    public BinaryDataCommand(CodeArea codeArea, BinaryData before, BinaryData after) {
        this.codeArea = codeArea;
        this.before = before;
        this.after = after;
    }

    public void undo() {
        restore(before);
    }

    public void redo() {
        restore(after);
    }

    private void restore(BinaryData content) {
        EditableBinaryData data = (EditableBinaryData) codeArea.getData();
        data.clear();
        data.insert(0, content);
        codeArea.clearSelection();
        codeArea.setCaretPosition(Math.min(codeArea.getCaretPosition().getDataPosition(), data.getDataSize()));
        codeArea.notifyDataChanged();
    }
}
