/*
 * Turns one side of a logged message into a single text, built once in the constructor: each
 * header value on its own line, a blank line, then the body. buildComponent shows that text in a
 * read-only text area, unless an editor supplier was given.
 */
package com.welvitro.servicev.view.virt.log;

import com.eviware.soapui.support.types.StringToStringsMap;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Read-only inspector of one side of a logged message, shown in the message editor given for it;
 * its text is the side's headers, a blank line and its body.
 */
public class MessageContentInspector extends SvpInspectorPanel {

    private final String text;
    /**
     * Null selects the built-in read-only text area; otherwise buildComponent shows whatever
     * component the supplier returns.
     */
    private final Supplier<? extends JComponent> editor;

    public MessageContentInspector(String label, Object source, StringToStringsMap headers, String content,
                                   Supplier<? extends JComponent> editor) {
        super(label, source);
        this.editor = editor;
        StringBuilder builder = new StringBuilder();
        if (headers != null) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                for (String value : header.getValue()) {
                    // A header with several values gives several lines, so headers {Type: [a, b]}
                    // and body x yield "Type: a\nType: b\n\nx".
                    builder.append(header.getKey()).append(": ").append(value).append('\n');
                }
            }
            // The blank line is added for any non-null headers, even an empty map, so empty
            // headers with body x give "\nx", while null headers give just "x".
            builder.append('\n');
        }
        if (content != null) {
            builder.append(content);
        }
        text = builder.toString();
    }

    /**
     * Shows the text read-only.
     */
    public MessageContentInspector(String label, Object source, StringToStringsMap headers, String content) {
        this(label, source, headers, content, null);
    }

    public String getText() {
        return text;
    }

    @Override
    protected JComponent buildComponent() {
        return editor == null ? new JScrollPane(readOnly(new JTextArea(text))) : editor.get();
    }

    private static JTextArea readOnly(JTextArea area) {
        area.setEditable(false);
        return area;
    }
}
