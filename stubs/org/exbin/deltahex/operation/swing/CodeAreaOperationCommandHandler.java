// Stand-in for CodeAreaOperationCommandHandler of the deltahex operation module (deltahex 0.1.2
// "operation", not served on Maven Central): the editing of deltahex-swing 0.1.2's default command
// handler, with each edit that changes the data recorded as one undoable command (a copy of the
// data before and after it) in the given undo handler.
package org.exbin.deltahex.operation.swing;

import org.exbin.deltahex.operation.BinaryDataCommand;
import org.exbin.deltahex.swing.CodeArea;
import org.exbin.deltahex.swing.DefaultCodeAreaCommandHandler;
import org.exbin.utils.binary_data.BinaryData;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.util.Arrays;

public class CodeAreaOperationCommandHandler extends DefaultCodeAreaCommandHandler {

    private static final DataFlavor BINARY_FLAVOR = new DataFlavor(MIME_CLIPBOARD_BINARY, "Binary data");

    private final CodeArea codeArea;
    private final CodeAreaUndoHandler undoHandler;
    private int editDepth;

    public CodeAreaOperationCommandHandler(CodeArea codeArea, CodeAreaUndoHandler undoHandler) {
        super(codeArea);
        this.codeArea = codeArea;
        this.undoHandler = undoHandler;
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        recordEdit(() -> super.keyPressed(keyEvent));
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {
        recordEdit(() -> super.keyTyped(keyEvent));
    }

    @Override
    public void backSpacePressed() {
        recordEdit(super::backSpacePressed);
    }

    @Override
    public void deletePressed() {
        recordEdit(super::deletePressed);
    }

    @Override
    public void delete() {
        recordEdit(super::delete);
    }

    @Override
    public void cut() {
        recordEdit(super::cut);
    }

    @Override
    public void paste() {
        recordEdit(super::paste);
    }

    @Override
    public void pasteFromCode() {
        recordEdit(super::pasteFromCode);
    }

    /**
     * Nested calls (a key press that deletes) are recorded once, by the outermost call.
     */
    private void recordEdit(Runnable edit) {
        if (editDepth > 0 || codeArea.getData() == null) {
            edit.run();
            return;
        }
        BinaryData before = codeArea.getData().copy();
        editDepth++;
        try {
            edit.run();
        } finally {
            editDepth--;
        }
        BinaryData after = codeArea.getData().copy();
        if (!sameContent(before, after)) {
            undoHandler.addCommand(new BinaryDataCommand(codeArea, before, after));
        }
    }

    private static boolean sameContent(BinaryData first, BinaryData second) {
        if (first.getDataSize() != second.getDataSize()) {
            return false;
        }
        int size = (int) first.getDataSize();
        byte[] firstBytes = new byte[size];
        byte[] secondBytes = new byte[size];
        first.copyToArray(0, firstBytes, 0, size);
        second.copyToArray(0, secondBytes, 0, size);
        return Arrays.equals(firstBytes, secondBytes);
    }

    /**
     * Clipboard content that also owns the clipboard while it is set.
     */
    public interface ClipboardData extends Transferable, ClipboardOwner {
        void dispose();
    }

    /**
     * Bytes put on the clipboard: as binary data for a code area to paste, and as text of the byte
     * codes (hexadecimal pairs) for other programs.
     */
    public class CodeDataClipboardData implements ClipboardData {
        private final BinaryData data;

        public CodeDataClipboardData(BinaryData data) {
            this.data = data;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {BINARY_FLAVOR, DataFlavor.stringFlavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return BINARY_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (BINARY_FLAVOR.equals(flavor)) {
                return data;
            }
            if (DataFlavor.stringFlavor.equals(flavor)) {
                StringBuilder codes = new StringBuilder();
                for (long i = 0; i < data.getDataSize(); i++) {
                    codes.append(String.format("%02X", data.getByte(i) & 0xFF));
                }
                return codes.toString();
            }
            throw new UnsupportedFlavorException(flavor);
        }

        @Override
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
            dispose();
        }

        @Override
        public void dispose() {
            data.dispose();
        }
    }
}
