/*
 * Builds the Swing controls for a binary editor over a CodeArea: combo boxes for view mode, code
 * type and text encoding, checkboxes, a matching strategy combo, edit key bindings with a context
 * menu, and actions that save or load the bytes as a file. Each factory method reads a saved
 * value, applies it to the combo and usually to the code area, and attaches a listener that
 * applies later choices and writes them back. View mode, code type, encoding and non-printable
 * display are kept in the application-wide settings. Matching strategy and the routing script flag
 * go to the operation settings passed in. Key bindings and popup menu items share one set of
 * Action objects, so enabling or disabling an action affects both.
 */
package com.welvitro.servicev.core.ui;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.settings.XmlBeansSettingsImpl;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.components.designkit.combobox.SBComboBoxFactory;
import com.welvitro.servicev.core.ui.enums.MatchingStrategy;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.FlavorListener;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.apache.commons.lang3.StringUtils;
import org.exbin.deltahex.CodeType;
import org.exbin.deltahex.SelectionRange;
import org.exbin.deltahex.ViewMode;
import org.exbin.deltahex.operation.BinaryDataCommand;
import org.exbin.deltahex.operation.swing.CodeAreaOperationCommandHandler;
import org.exbin.deltahex.operation.swing.CodeAreaUndoHandler;
import org.exbin.deltahex.operation.undo.BinaryDataUndoUpdateListener;
import org.exbin.deltahex.swing.CodeArea;
import org.exbin.utils.binary_data.BinaryData;
import org.exbin.utils.binary_data.EditableBinaryData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpHexEditorBuilder {
    /**
     * Setting keys. View mode and code type are stored as the enum's name(), which is read back
     * with valueOf, and encoding is stored as a charset name.
     */
    public static final String VIEW_MODE_SETTING = "HexEditorViewMode";
    public static final String CODE_TYPE_SETTING = "HexEditorCodeType";
    public static final String ENCODING_SETTING = "HexEditorEncoding";
    public static final String SHOW_UNPRINTABLE_SETTING = "HexEditorShowNonPrintable";
    public static final String USE_GLOBAL_ROUTING_SCRIPT_SETTING = "HexEditorUseGlobalRoutingScript";
    public static final String MATCHING_STRATEGY_SETTING = "HexEditorMatchingStrategy";

    /**
     * Supplies the localized texts for the edit actions and for the save and load actions and
     * their file dialogs.
     */
    private static final MessageSupport messages = MessageSupport.getMessages(TcpHexEditorBuilder.class);

    /**
     * Always the first encoding entry, and the charset used when a saved encoding name cannot be
     * resolved.
     */
    private static final String UTF_8 = "UTF-8";

    /**
     * Accessible names given to the three combo boxes.
     */
    public static final String ENCODING_SELECTION = "Encoding selection";
    public static final String CODE_TYPE_SELECTION = "Code type selection";
    public static final String VIEW_MODE_SELECTION = "View mode selection";
    private static final Logger log = LoggerFactory.getLogger(TcpHexEditorBuilder.class);

    static class HexEditorSettings {
        ViewMode viewMode;
        CodeType codeType;
        String encoding;
        boolean showNonPrintable;
    }

    /**
     * The combo lists three fixed view modes with Dual as the default. A saved mode is applied to
     * both the combo and the code area before the listener is attached.
     */
    public static JComboBox<ViewModeItem> createViewModeCombo(CodeArea codeArea) {
        ViewModeItem defaultItem = new ViewModeItem("Dual", ViewMode.DUAL);
        ViewModeItem[] items = new ViewModeItem[] {
            defaultItem,
            new ViewModeItem("Text", ViewMode.TEXT_PREVIEW),
            new ViewModeItem("Code", ViewMode.CODE_MATRIX)
        };

        // When no mode is saved or the name matches none of the items, Dual is only shown as
        // selected and the code area keeps its current view mode.
        ViewModeItem selectedItem = defaultItem;
        String savedStringValue = ApplicationEnvironment.getSettings().getString(VIEW_MODE_SETTING, "");
        if (StringUtils.isNotEmpty(savedStringValue)) {
            try {
                // valueOf throws IllegalArgumentException for an unknown name, for example a mode
                // saved under a name that no longer exists. The catch below logs it at debug level
                // and keeps the default.
                ViewMode savedItem = ViewMode.valueOf(savedStringValue);
                for (ViewModeItem item : items) {
                    if (item.value.equals(savedItem)) {
                        selectedItem = item;
                        codeArea.setViewMode(item.getValue());
                        break;
                    }
                }
            } catch (Exception e) {
                log.debug(e.toString(), e);
            }
        }

        JComboBox<ViewModeItem> viewModeCombo = SBComboBoxFactory.medium()
            .items(items)
            .accessibleName(VIEW_MODE_SELECTION)
            .selectedItem(selectedItem)
            .build();

        // Later selections go through handleViewModeSelection, which applies the mode and saves it
        // under VIEW_MODE_SETTING.
        viewModeCombo.addActionListener(event -> handleViewModeSelection(event, codeArea, viewModeCombo));
        return viewModeCombo;
    }

    /**
     * Works like createViewModeCombo for the four code types, with Hexadecimal as the default.
     * Here a saved name that cannot be parsed is logged as an error instead of at debug level.
     */
    public static JComboBox<CodeTypeItem> createCodeTypeCombo(CodeArea codeArea) {
        CodeTypeItem defaultItem = new CodeTypeItem("Hexadecimal", CodeType.HEXADECIMAL);
        CodeTypeItem[] items = new CodeTypeItem[] {
            defaultItem,
            new CodeTypeItem("Decimal", CodeType.DECIMAL),
            new CodeTypeItem("Octal", CodeType.OCTAL),
            new CodeTypeItem("Binary", CodeType.BINARY)
        };

        CodeTypeItem selectedItem = defaultItem;
        String savedStringValue = ApplicationEnvironment.getSettings().getString(CODE_TYPE_SETTING, "");
        if (StringUtils.isNotEmpty(savedStringValue)) {
            try {
                CodeType savedItem = CodeType.valueOf(savedStringValue);
                for (CodeTypeItem item : items) {
                    if (item.value.equals(savedItem)) {
                        selectedItem = item;
                        // Only a saved, recognised code type is pushed to the code area; otherwise
                        // the area keeps the code type it already has.
                        codeArea.setCodeType(item.value);
                        break;
                    }
                }
            } catch (Exception e) {
                Logging.logError(e);
            }
        }

        JComboBox<CodeTypeItem> codeTypeCombo = SBComboBoxFactory.medium()
            .items(items)
            .accessibleName(CODE_TYPE_SELECTION)
            .selectedItem(selectedItem)
            .build();

        codeTypeCombo.addActionListener(event -> handleCodeTypeSelection(event, codeArea, codeTypeCombo));
        return codeTypeCombo;
    }

    /**
     * The list holds UTF-8 first and then every other charset the JVM reports. A change in
     * selection sets the code area's charset and stores the charset name.
     */
    public static JComboBox<String> createEncodingsComboAndBindWith(CodeArea codeArea) {
        JComboBox<String> encodings = SBComboBoxFactory.medium()
            .items(new String[] {UTF_8})
            .accessibleName(ENCODING_SELECTION)
            .build();

        // The listener is attached before the list is filled and before the saved value is
        // applied. Any failure, such as an unsupported charset, is logged and the code area keeps
        // its previous charset.
        encodings.addActionListener(event -> {
            String selectedEncoding = (String) encodings.getSelectedItem();
            try {
                codeArea.setCharset(Charset.forName(selectedEncoding));
                ApplicationEnvironment.getSettings().setString(ENCODING_SETTING, selectedEncoding);
                Analytics.trackAction(ReadyApiActions.HEX_EDITOR_CHANGE_CODE_TYPE, "Encoding", selectedEncoding);
            } catch (Exception ex) {
                Logging.logError(ex);
            }
        });

        // Relies on the factory building the combo with a DefaultComboBoxModel. Any other model
        // type makes this cast throw ClassCastException.
        DefaultComboBoxModel<String> comboBoxModel = (DefaultComboBoxModel<String>) encodings.getModel();
        // availableCharsets is keyed by canonical name, so skipping the UTF-8 key keeps UTF-8 from
        // being listed twice. It stays at the top, where it was placed at construction.
        for (Map.Entry<String, Charset> entry : Charset.availableCharsets().entrySet()) {
            if (!UTF_8.equals(entry.getKey())) {
                comboBoxModel.addElement(entry.getValue().name());
            }
        }

        // If the saved name is not in the list, the combo keeps its selection. The explicit
        // setCharset still tries the saved name, and if Charset.forName rejects it the code area
        // falls back to UTF-8.
        String savedValue = ApplicationEnvironment.getSettings().getString(ENCODING_SETTING, "");
        if (StringUtils.isNotEmpty(savedValue)) {
            encodings.setSelectedItem(savedValue);
            try {
                codeArea.setCharset(Charset.forName(savedValue));
            } catch (Exception e) {
                Logging.logError(e);
                codeArea.setCharset(Charset.forName(UTF_8));
            }
        }

        return encodings;
    }

    /**
     * The saved flag, false if absent, is applied to the checkbox and the code area before the
     * listener is attached. Each toggle then updates the area and saves the new state.
     */
    public static JCheckBox createShowNonPrintableCheckbox(CodeArea codeArea) {
        boolean savedValue = ApplicationEnvironment.getSettings().getBoolean(SHOW_UNPRINTABLE_SETTING, false);
        JCheckBox showNonPrintable = ButtonFactory.createCheckBox("");
        showNonPrintable.setSelected(savedValue);
        codeArea.setShowUnprintableCharacters(savedValue);
        showNonPrintable.addActionListener(e -> {
            codeArea.setShowUnprintableCharacters(showNonPrintable.isSelected());
            ApplicationEnvironment.getSettings().setBoolean(SHOW_UNPRINTABLE_SETTING, showNonPrintable.isSelected());
            // Reports the state read back from the code area, not the checkbox value.
            Analytics.trackAction(ReadyApiActions.HEX_EDITOR_SHOW_UNPRINTABLE, "Selected", Boolean.toString(codeArea.isShowUnprintableCharacters()));
        });
        return showNonPrintable;
    }

    /**
     * The combo lists every MatchingStrategy and stores the selected one by its toString() in the
     * operation settings, not in the application settings.
     */
    public static JComboBox<MatchingStrategy> createMatchingStrategyComboBox(XmlBeansSettingsImpl operationSettings) {
        JComboBox<MatchingStrategy> matchingStrategies = SBComboBoxFactory.medium()
            .items(MatchingStrategy.values())
            .accessibleName("matching strategy selection")
            .build();

        matchingStrategies.addActionListener(e -> {
            MatchingStrategy selectedStrategy = (MatchingStrategy) matchingStrategies.getSelectedItem();
            operationSettings.setString(MATCHING_STRATEGY_SETTING, selectedStrategy.toString());
        });

        // Defaults to EXACT when nothing is stored. A stored string is matched against each
        // strategy's toString().
        String persistedMatchingStrategy = operationSettings.getString(MATCHING_STRATEGY_SETTING, MatchingStrategy.EXACT.toString());
        if (StringUtils.isNotEmpty(persistedMatchingStrategy)) {
            Optional<MatchingStrategy> matchingStrategy = EnumSet.allOf(MatchingStrategy.class)
                .stream()
                .filter(strategy -> strategy.toString().equals(persistedMatchingStrategy))
                .findAny();

            // If no strategy's text matches, nothing is selected here and the combo keeps the
            // first strategy the factory selected.
            matchingStrategy.ifPresent(matchingStrategies::setSelectedItem);
        }

        return matchingStrategies;
    }

    /**
     * The flag defaults to false and is saved in the operation settings on every click.
     */
    public static JCheckBox createUseGlobalRoutingScriptCheckBox(XmlBeansSettingsImpl operationSettings) {
        boolean shouldUseGlobalRoutingScript = operationSettings.getBoolean(USE_GLOBAL_ROUTING_SCRIPT_SETTING, false);
        JCheckBox useGlobalRoutingScriptCheckBox = ButtonFactory.createCheckBox("");
        useGlobalRoutingScriptCheckBox.setSelected(shouldUseGlobalRoutingScript);
        useGlobalRoutingScriptCheckBox.addActionListener(e -> operationSettings.setBoolean(USE_GLOBAL_ROUTING_SCRIPT_SETTING, useGlobalRoutingScriptCheckBox.isSelected()));
        return useGlobalRoutingScriptCheckBox;
    }

    /**
     * Creating the handler is enough: its constructor registers key bindings, a popup menu and
     * listeners on the code area. Those listeners keep the handler reachable, so the caller does
     * not need to hold a reference.
     */
    public static void createPopupMenuForCodeArea(CodeArea codeArea, CodeAreaUndoHandler undoHandler) {
        new CodeAreaKeyHandler(codeArea, undoHandler);
    }

    /**
     * Reads the chosen item, applies its mode and saves the mode's name(), which
     * createViewModeCombo parses back with ViewMode.valueOf.
     */
    private static void handleViewModeSelection(ActionEvent e, CodeArea codeArea, JComboBox<ViewModeItem> viewModeCombo) {
        ViewModeItem item = (ViewModeItem) viewModeCombo.getSelectedItem();
        codeArea.setViewMode(item.getValue());
        ApplicationEnvironment.getSettings().setString(VIEW_MODE_SETTING, item.value.name());
        Analytics.trackAction(ReadyApiActions.HEX_EDITOR_CHANGE_VIEW_MODE,
            "Type", codeArea.getViewMode().name(),
            "HexEditorChangedViewModeType", codeArea.getViewMode().name());
    }

    /**
     * Same pattern as handleViewModeSelection, for the code type and CODE_TYPE_SETTING.
     */
    private static void handleCodeTypeSelection(ActionEvent e, CodeArea codeArea, JComboBox<CodeTypeItem> codeTypeCombo) {
        CodeTypeItem item = (CodeTypeItem) codeTypeCombo.getSelectedItem();
        codeArea.setCodeType(item.value);
        ApplicationEnvironment.getSettings().setString(CODE_TYPE_SETTING, item.value.name());
        Analytics.trackAction(ReadyApiActions.HEX_EDITOR_CHANGE_CODE_TYPE, "Type", codeArea.getCodeType().name());
    }

    private static <E> JComboBox<E> createInspectorPanelCombo(E[] items) {
        return SBComboBoxFactory.medium()
            .items(items)
            .accessibleName("")
            .build();
    }

    /**
     * Combo entry whose toString() supplies the text shown in the list, while value is the
     * ViewMode applied to the code area.
     */
    public static class ViewModeItem {
        private String displayValue;

        public ViewModeItem(String displayValue, ViewMode value) {
            this.displayValue = displayValue;
            this.value = value;
        }

        private ViewMode value;

        @Override
        public String toString() {
            return displayValue;
        }

        public ViewMode getValue() {
            return value;
        }
    }

    /**
     * Combo entry pairing a display label with the CodeType applied to the code area.
     */
    public static class CodeTypeItem {
        private String displayValue;

        public CodeTypeItem(String displayValue, CodeType value) {
            this.displayValue = displayValue;
            this.value = value;
        }

        private CodeType value;

        @Override
        public String toString() {
            return displayValue;
        }

        public CodeType getValue() {
            return value;
        }
    }

    /**
     * Wires the undo, redo, cut, copy, paste, delete and select-all actions to the code area as
     * Ctrl key shortcuts (Delete alone for delete) and as a context menu. It keeps their enabled
     * state in step with the undo history, the selection and the system clipboard.
     */
    static class CodeAreaKeyHandler {
        /**
         * These localized texts are both the action labels and the keys that link input map
         * entries to action map entries in addAction.
         */
        public static final String PASTE = messages.get("TcpHexEditorBuilder.HexEditor.Paste");
        public static final String DELETE = messages.get("TcpHexEditorBuilder.HexEditor.Delete");
        public static final String SELECT_ALL = messages.get("TcpHexEditorBuilder.HexEditor.SelectAll");
        public static final String UNDO = messages.get("TcpHexEditorBuilder.HexEditor.Undo");
        public static final String REDO = messages.get("TcpHexEditorBuilder.HexEditor.Redo");
        public static final String CUT = messages.get("TcpHexEditorBuilder.HexEditor.Cut");
        public static final String COPY = messages.get("TcpHexEditorBuilder.HexEditor.Copy");
        Action undoEditAction;
        Action redoEditAction;
        private Action cutEditAction;
        private Action copyEditAction;
        private Action pasteEditAction;
        private Action deleteEditAction;
        private Action selectAllAction;
        CodeArea codeArea;
        CodeAreaUndoHandler undoHandler;
        /**
         * The shared system clipboard. Its flavor listener enables or disables paste when the
         * clipboard content changes.
         */
        private Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

        CodeAreaKeyHandler(CodeArea codeArea, CodeAreaUndoHandler undoHandler) {
            this.codeArea = codeArea;
            this.undoHandler = undoHandler;
            init();
        }

        /**
         * The actions must exist before createPopupMenu runs, because each menu item takes its
         * action through setAction. The initial update calls then set enabled states before any
         * event arrives.
         */
        private void init() {
            undoEditAction = new AbstractAction(UNDO) {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    try {
                        // Exceptions from undo or redo are logged so a failing command does not
                        // escape into the Swing event thread.
                        undoHandler.performUndo();
                    } catch (Exception e) {
                        Logging.logError(e);
                    }
                }
            };
            addAction(UNDO, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK), undoEditAction);

            redoEditAction = new AbstractAction(REDO) {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    try {
                        undoHandler.performRedo();
                    } catch (Exception e) {
                        Logging.logError(e);
                    }
                }
            };
            addAction(REDO, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK), redoEditAction);

            cutEditAction = new AbstractAction(CUT) {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    cutToClipboardFromHexEditor();
                }
            };
            addAction(CUT, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), cutEditAction);

            copyEditAction = new AbstractAction(COPY) {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    copyToClipboardFromHexEditor();
                }
            };
            addAction(COPY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), copyEditAction);

            pasteEditAction = new AbstractAction(PASTE) {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    codeArea.paste();
                }
            };
            addAction(PASTE, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), pasteEditAction);

            deleteEditAction = new AbstractAction(DELETE) {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    codeArea.delete();
                }
            };
            addAction(DELETE, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), deleteEditAction);

            selectAllAction = new AbstractAction(SELECT_ALL) {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    codeArea.selectAll();
                }
            };
            addAction(SELECT_ALL, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK), selectAllAction);

            JPopupMenu popupMenu = createPopupMenu();

            // Each new command and each move through the undo history refreshes undo and redo
            // availability and repaints the code area.
            undoHandler.addUndoUpdateListener(new BinaryDataUndoUpdateListener() {
                @Override
                public void undoCommandPositionChanged() {
                    undoEditAction.setEnabled(undoHandler.canUndo());
                    redoEditAction.setEnabled(undoHandler.canRedo());
                    codeArea.repaint();
                }

                @Override
                public void undoCommandAdded(BinaryDataCommand cmnd) {
                    undoEditAction.setEnabled(undoHandler.canUndo());
                    redoEditAction.setEnabled(undoHandler.canRedo());
                    codeArea.repaint();
                }
            });
            // Selection changes turn cut, copy and delete on or off, and clipboard flavor changes
            // update paste. Both paths call updateClipboardState.
            codeArea.addSelectionChangedListener(selection -> updateClipboardState());
            FlavorListener flavorListener = event -> updateClipboardState();
            clipboard.addFlavorListener(flavorListener);
            // The clipboard listener is held only while the code area is displayable, so a closed
            // editor does not stay registered on the system clipboard.
            codeArea.addHierarchyListener(event -> {
                // The flavor listener is removed on every displayability change and added again
                // only when the area is displayable. Removing it first means the listener
                // registered during init is never added a second time.
                if ((event.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
                    clipboard.removeFlavorListener(flavorListener);
                    if (codeArea.isDisplayable()) {
                        clipboard.addFlavorListener(flavorListener);
                        updateClipboardState();
                    }
                }
            });
            updateUndoState();
            updateClipboardState();
            codeArea.setComponentPopupMenu(popupMenu);
        }

        /**
         * Does nothing on a read-only area or when nothing is selected. Otherwise it copies first
         * and then deletes, so the bytes are on the clipboard before they leave the data.
         */
        final void cutToClipboardFromHexEditor() {
            if (!codeArea.isEditable()) {
                return;
            }

            SelectionRange selection = codeArea.getSelection();
            if (selection != null) {
                copyToClipboardFromHexEditor();
                codeArea.delete();
            }
        }

        /**
         * The selection bounds are inclusive, so the length is last - first + 1. For example,
         * first 4 and last 7 copy 4 bytes starting at offset 4.
         */
        final void copyToClipboardFromHexEditor() {
            SelectionRange selection = codeArea.getSelection();
            if (selection != null) {
                long first = selection.getFirst();
                long last = selection.getLast();
                BinaryData copy = codeArea.getData().copy(first, last - first + 1);
                // A command handler is created for each copy only to build its inner
                // CodeDataClipboardData, which wraps the copied bytes for the clipboard.
                CodeAreaOperationCommandHandler.CodeDataClipboardData binaryData = new CodeAreaOperationCommandHandler(codeArea, undoHandler).new CodeDataClipboardData(copy);
                setClipboardContent(binaryData);
            }
        }

        private void setClipboardContent(CodeAreaOperationCommandHandler.ClipboardData content) {
            try {
                // The same object is passed as the Transferable and as the clipboard owner.
                // Failures, such as the clipboard being unavailable, are only logged at debug
                // level.
                clipboard.setContents(content, content);
            } catch (Exception e) {
                log.debug(e.toString(), e);
            }
        }

        /**
         * Binds the keystroke to the name in the code area's default input map and the name to the
         * action. A second action added with the same name would replace the first.
         */
        private void addAction(String name, KeyStroke keyStroke, Action action) {
            codeArea.getInputMap().put(keyStroke, name);
            codeArea.getActionMap().put(name, action);
        }

        private void updateUndoState() {
            undoEditAction.setEnabled(undoHandler.canUndo());
            redoEditAction.setEnabled(undoHandler.canRedo());
        }

        /**
         * Cut, copy and delete depend on whether the code area has a selection. Paste depends only
         * on the code area's canPaste().
         */
        private void updateClipboardState() {
            cutEditAction.setEnabled(codeArea.hasSelection());
            copyEditAction.setEnabled(codeArea.hasSelection());
            deleteEditAction.setEnabled(codeArea.hasSelection());
            pasteEditAction.setEnabled(codeArea.canPaste());
        }

        /**
         * Items share the key-bound Action objects, so their labels and enabled state follow the
         * actions. Undo and redo sit above a separator and the editing commands below it.
         */
        private JPopupMenu createPopupMenu() {
            JPopupMenu popupMenu = new JPopupMenu();
            final JMenuItem undoPopupMenuItem = new JMenuItem(UNDO);
            undoPopupMenuItem.setAction(undoEditAction);
            final JMenuItem redoPopupMenuItem = new JMenuItem(REDO);
            redoPopupMenuItem.setAction(redoEditAction);
            final JMenuItem cutPopupMenuItem = new JMenuItem(CUT);
            cutPopupMenuItem.setAction(cutEditAction);
            final JMenuItem editCopyPopupMenuItem = new JMenuItem(COPY);
            editCopyPopupMenuItem.setAction(copyEditAction);
            final JMenuItem editPastePopupMenuItem = new JMenuItem(PASTE);
            editPastePopupMenuItem.setAction(pasteEditAction);
            final JMenuItem editDeletePopupMenuItem = new JMenuItem(DELETE);
            editDeletePopupMenuItem.setAction(deleteEditAction);
            final JMenuItem selectAllPopupMenuItem = new JMenuItem(SELECT_ALL);
            selectAllPopupMenuItem.setAction(selectAllAction);

            final JSeparator separator = new JPopupMenu.Separator();
            popupMenu.add(undoPopupMenuItem);
            popupMenu.add(redoPopupMenuItem);
            popupMenu.add(separator);
            popupMenu.add(cutPopupMenuItem);
            popupMenu.add(editCopyPopupMenuItem);
            popupMenu.add(editPastePopupMenuItem);
            popupMenu.add(editDeletePopupMenuItem);
            popupMenu.add(selectAllPopupMenuItem);
            return popupMenu;
        }
    }

    /**
     * Writes the code area's whole data to a file chosen in a save dialog. Nothing happens when
     * the dialog is cancelled.
     */
    public static class SaveDataToFile extends AbstractAction {
        private CodeArea codeArea;
        private CodeAreaUndoHandler undoHandler;

        public SaveDataToFile(CodeArea codeArea, CodeAreaUndoHandler undoHandler) {
            putValue(Action.SHORT_DESCRIPTION, messages.get("TcpHexEditorBuilder.HexEditor.SaveAs.Description"));
            putValue(Action.NAME, messages.get("TcpHexEditorBuilder.HexEditor.SaveAs"));
            this.codeArea = codeArea;
            this.undoHandler = undoHandler;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            File exportedFile = UISupport.getFileDialogs().saveAs(this, messages.get("TcpHexEditorBuilder.HexEditor.SaveAs.FileDialogCaption"));
            if (exportedFile != null) {
                try (FileOutputStream stream = new FileOutputStream(exportedFile)) {
                    codeArea.getData().saveToStream(stream);
                    // The undo sync point is set only after saveToStream returns. A failed write
                    // is logged and the sync point is left unchanged.
                    undoHandler.setSyncPoint();
                } catch (Exception e) {
                    Logging.logError(e);
                }
                // Tracked whenever a file was chosen, because this call is outside the try block,
                // whether or not the write succeeded.
                Analytics.trackAction(ReadyApiActions.HEX_EDITOR_EXPORT_TO_FILE);
            }
        }
    }

    /**
     * Loads a chosen file's bytes into the code area's data. Nothing happens when the dialog is
     * cancelled.
     */
    public static class LoadDataFromFile extends AbstractAction {
        private CodeArea codeArea;
        private CodeAreaUndoHandler undoHandler;

        public LoadDataFromFile(CodeArea codeArea, CodeAreaUndoHandler undoHandler) {
            putValue(Action.SHORT_DESCRIPTION, messages.get("TcpHexEditorBuilder.HexEditor.LoadFrom.Description"));
            putValue(Action.NAME, messages.get("TcpHexEditorBuilder.HexEditor.LoadFrom"));
            this.codeArea = codeArea;
            this.undoHandler = undoHandler;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            File importedFile = UISupport.getFileDialogs().openFile(this, messages.get("TcpHexEditorBuilder.HexEditor.LoadFrom.FileDialogCaption"), null, "", null);
            if (importedFile != null) {
                try (FileInputStream stream = new FileInputStream(importedFile)) {
                    // The code area's data must be an EditableBinaryData. Otherwise the cast fails
                    // and the catch below only logs it.
                    EditableBinaryData data = (EditableBinaryData) codeArea.getData();
                    data.loadFromStream(stream);
                    // After loading, the code area is notified and repainted so it shows the new
                    // bytes. The undo history is then cleared so earlier commands cannot be
                    // replayed against the loaded data.
                    codeArea.notifyDataChanged();
                    codeArea.repaint();
                    undoHandler.clear();
                } catch (Exception e) {
                    Logging.logError(e);
                }
                Analytics.trackAction(ReadyApiActions.HEX_EDITOR_IMPORT_FROM_FILE);
            }
        }
    }
}
