/*
 * Shows the value of a merge tree node in a read-only syntax-highlighted text area placed inside
 * an inspector entry. The panel acts as both a tree selection listener and a tree model listener:
 * a new selection shows the last selected node, and a model change shows the first changed child.
 * Both paths end in showNodeContent, which pretty-prints the value when it looks like JSON or XML
 * and otherwise shows it as plain text. The text area is created while the constructor runs, so
 * events can only be handled once construction is done.
 */
package com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees;

import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.components.InspectorAdapter;
import com.eviware.soapui.support.xml.XmlUtils;
import com.eviware.soapui.ui.InspectorEntry;
import com.fasterxml.jackson.databind.JsonNode;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.readyapi.integrations.vcs.git.merge.comparison.tree.ui.UITreeNode;
import com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.MergeConflictsDialogProperties;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Color;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.DefaultCaret;

import net.miginfocom.swing.MigLayout;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

import static com.eviware.soapui.support.JsonUtil.seemsToBeJson;
import static com.welvitro.ready.core.Logging.logError;

/**
 * Panel which shows the value of the node selected in a merge conflicts tree. JSON and XML content is
 * shown pretty-printed, anything else as plain text.
 */
public class PropertyPanel extends JPanel implements TreeModelListener, TreeSelectionListener {
    /**
     * Supplies the header title, looked up by key in initHeader.
     */
    private final MessageSupport messages = MessageSupport.getMessages(PropertyPanel.class);

    /**
     * Assigned as a side effect of createTextScrollPane; showNodeContent writes into it, so it is
     * null until the constructor has called initHeader.
     */
    private RSyntaxTextArea textArea;
    private InspectorEntry inspectorEntry;

    private void initLayout() {
        // One column and one row, both growing and filling with zero insets, so the inspector
        // entry takes the whole panel.
        setLayout(new MigLayout("", "0[grow, fill]0", "0[grow, fill]0"));
        // One-pixel border on the left, bottom and right only; the top edge gets none.
        setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, MergeConflictsDialogProperties.DEFAULT_BORDER_COLOR));
    }

    private void initHeader() {
        // The scroll pane is built first because building it also creates textArea, which the
        // entry then wraps.
        inspectorEntry = createInspectorEntry(createTextScrollPane(), messages.get("PropertyPanel.HeaderTitle"), true);
        add(inspectorEntry);
    }

    private InspectorEntry createInspectorEntry(JComponent component, String title, boolean active) {
        InspectorEntry entry = new InspectorEntry(new InspectorAdapter(component, title, ""), BorderFactory.createMatteBorder(0, 0, 1, 0, GlobalStyles.Common.BORDER_COLOR), true, false, true);
        // Only entries created with active set are activated; the sole caller passes true.
        if (active) {
            entry.activate();
        }
        return entry;
    }

    private JScrollPane createTextScrollPane() {
        textArea = new RSyntaxTextArea();
        // Null removes the right-click menu of the text area.
        textArea.setPopupMenu(null);
        textArea.setAntiAliasingEnabled(true);
        textArea.setEditable(false);
        textArea.setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
        textArea.setHighlightCurrentLine(false);
        // Long lines, such as a compact value that is not JSON or XML, wrap instead of needing
        // horizontal scrolling.
        textArea.setLineWrap(true);
        textArea.setBorder(BorderFactory.createEmptyBorder(7, 10, 14, 18));
        ((DefaultCaret)textArea.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);

        // Because the caret is set never to update, replacing the text does not move the caret, so
        // the view is not scrolled along with it.
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(true);

        return scrollPane;
    }

    public PropertyPanel() {
        initLayout();

        initHeader();
    }

    /**
     * Gets the header inspector entry created by {@link #createInspectorEntry}.
     */
    public InspectorEntry getInspectorEntry() {
        return inspectorEntry;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
        // Events from any source other than a JTree are ignored.
        Object src = e.getSource();
        if(!(src instanceof JTree)) {
            return;
        }

        // getLastSelectedPathComponent is null when the selection is cleared; showNodeContent then
        // returns early and the previous text stays shown.
        showNodeContent(((JTree)src).getLastSelectedPathComponent());
    }

    @Override
    public void treeNodesInserted(TreeModelEvent e) {
        // do nothing
    }
    @Override
    public void treeNodesRemoved(TreeModelEvent e) {
        // do nothing
    }
    @Override
    public void treeStructureChanged(TreeModelEvent e) {
        // do nothing
    }
    @Override
    public void treeNodesChanged(TreeModelEvent e) {
        // Swing reports null children when the changed node is the root; that case and an empty
        // array are ignored, and only the first of several changed nodes is shown.
        Object[] children = e.getChildren();
        if (children != null && children.length > 0) {
            showNodeContent(children[0]);
        }
    }

    private void showNodeContent(Object selectedNode)
    {
        // Values of any other node type, including null, are ignored and leave the text area as it
        // was.
        if (!(selectedNode instanceof UITreeNode)) {
            return;
        }

        UITreeNode selectedNodeValue = (UITreeNode)selectedNode;
        // JSON is checked before XML, so a value both checks accept is shown as JSON.
        if (seemsToBeJson(selectedNodeValue.getValue(), true)) {
            // Any other failure is logged, and the raw value is shown as it is.
            try {
                try {
                    // The trimmed text is parsed into a tree and re-serialized by JsonUtil.format;
                    // the syntax style is switched only after parsing succeeds.
                    JsonNode json = JsonUtil.parseTrimmedText(selectedNodeValue.getValue());
                    textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
                    textArea.setText(JsonUtil.format(json));
                } catch (IOException e) {
                    logError(e);
                    textArea.setText(selectedNodeValue.getValue());
                }
            } catch (Throwable throwable) {
                logError(throwable);
                textArea.setText(selectedNodeValue.getValue());
            }
        } else if (XmlUtils.seemsToBeXml(selectedNodeValue.getValue())) {
            try {
                try {
                    final StringWriter stringWriter = new StringWriter();
                    // The value is parsed into an XmlObject and written back through
                    // serializePretty into the StringWriter, whose contents then replace the text.
                    XmlObject xmlObject = XmlUtils.createXmlObject(selectedNodeValue.getValue());
                    XmlUtils.serializePretty(xmlObject, stringWriter);
                    textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_XML);
                    textArea.setText(stringWriter.toString());
                } catch (XmlException e) {
                    logError(e);
                    textArea.setText(selectedNodeValue.getValue());
                }
            } catch (Throwable throwable) {
                // Same fallback as the JSON branch: the error is logged and the raw value is
                // shown.
                logError(throwable);
                textArea.setText(selectedNodeValue.getValue());
            }
        } else {
            // Plain values also get a fixed black foreground and the regular font.
            textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_NONE);
            textArea.setForeground(Color.BLACK);
            textArea.setFont(FontFactory.createRegular());
            textArea.setText(selectedNodeValue.getValue());
        }
    }
}
