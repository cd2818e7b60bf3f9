/*
 * Inspector that shows the schema documentation for the node at the current location of an XML
 * outline view, in a scrollable label. Its visibility follows the outline view's enabled property
 * and whether the current location has any documentation. locationChanged turns that documentation
 * into HTML before it is displayed.
 */
package com.eviware.soapui.support.editor.inspectors.schema;

import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.editor.EditorDocument;
import com.eviware.soapui.support.editor.EditorLocation;
import com.eviware.soapui.support.editor.inspectors.support.AbstractXmlOutlineViewDependantInspector;
import com.eviware.soapui.support.editor.views.xml.outline.XmlOutlineEditorView;
import com.eviware.soapui.support.editor.xml.XmlDocument;
import com.eviware.soapui.support.editor.xml.XmlLocation;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.ReadyApiUiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class XmlSchemaDocInspector extends AbstractXmlOutlineViewDependantInspector {

    private JLabel documentationLabel;
    private JPanel contentPanel;

    /**
     * The components are built in the constructor so that getComponent and locationChanged have a
     * label and panel from the start.
     */
    public XmlSchemaDocInspector(XmlOutlineEditorView outlineView) {
        super("Doc", "Displays documentation for current node from schema", outlineView, "Schema Doc");
        setEnabled(true);

        createComponents();
    }

    @Override
    public JComponent getComponent() {
        return contentPanel;
    }

    /**
     * The label is made opaque and top-aligned so that short documentation sits at the top over
     * the common background, rather than being centred in the scroll area.
     */
    private void createComponents() {
        contentPanel = new JPanel(new BorderLayout());
        documentationLabel = new JLabel();
        documentationLabel.setBorder(
                BorderFactory.createEmptyBorder(2, 2, 2, 2));
        documentationLabel.setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
        documentationLabel.setOpaque(true);
        documentationLabel.setVerticalAlignment(SwingConstants.TOP);

        CommonJScrollPane scroller = new CommonJScrollPane(documentationLabel);
        scroller.setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
        scroller.setOpaque(true);
        scroller.
                setBorder(BorderFactory.createLineBorder(Color.GRAY));

        contentPanel.add(scroller, BorderLayout.CENTER);
        contentPanel.setPreferredSize(ReadyApiUiConstants.INSPECTOR_SECTION_PREFERRED_SIZE);
    }

    /**
     * Only the outline view's enabled property is handled, and its new value must be a Boolean for
     * the cast to succeed.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals(XmlOutlineEditorView.ENABLED_PROPERTY)) {
            setVisible((Boolean) evt.getNewValue());
        }
    }

    /**
     * Content exists only when a document is present and its XML text is non-empty, so a null
     * document or an empty string both give false.
     */
    @Override
    public boolean hasContent() {
        XmlDocument xmlDocument = outlineView.getDocument();
        if (xmlDocument != null
                && StringUtils.hasContent(xmlDocument.getDocumentContent(EditorDocument.Format.XML).getContentAsString())) {
            return true;
        }
        return false;
    }

    /**
     * Updates are ignored until the label exists and when the location is not an XmlLocation.
     */
    public void locationChanged(EditorLocation<XmlDocument> location) {
        if (documentationLabel == null) {
            return;
        }

        if (!(location instanceof XmlLocation)) {
            return;
        }

        // The cast passes through Object because EditorLocation<XmlDocument> cannot be cast
        // straight to XmlLocation.
        XmlLocation xmlLocation = (XmlLocation) (Object) location;

        String s = xmlLocation.getDocumentation();
        // The inspector is hidden when there is no documentation, but the label text is still set
        // to the placeholder.
        setVisible(s != null);

        if (s == null) {
            s = "- none -";
        } else {
            s = s.trim();
        }

        // Text that does not already contain an html tag in any letter case is wrapped in an html
        // body, and the xs: and :xsd prefixes are removed. For example, "Type xs:string" becomes
        // "<html><body>Type string</body></html>".
        if (s.toLowerCase().indexOf("<html>") == -1) {
            s = "<html><body>" + s.replaceAll("xs:", "").replaceAll(":xsd", "") + "</body></html>";
        }

        documentationLabel.setText(s == null ? "- none -" : s);
    }
}
