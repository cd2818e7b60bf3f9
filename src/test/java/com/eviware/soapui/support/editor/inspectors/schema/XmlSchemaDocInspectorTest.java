/*
 * Checks that the schema documentation inspector shows the xs:documentation text of the node
 * selected in the XML outline view, and hides itself when that node has none. The test compiles an
 * inline schema with XMLBeans, wraps a matching instance in a small in-memory document, and
 * selects outline rows by index, reading the inspector's label after each selection. It then
 * checks that the inspector follows the view being disabled and enabled again, and that it reports
 * no content once the document is empty.
 */
package com.eviware.soapui.support.editor.inspectors.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.impl.wsdl.submit.transports.http.DocumentContent;
import com.eviware.soapui.support.editor.EditorDocument;
import com.eviware.soapui.support.editor.views.xml.outline.XmlOutlineEditorView;
import com.eviware.soapui.support.editor.views.xml.outline.support.XmlObjectTree;
import com.eviware.soapui.support.editor.xml.support.AbstractXmlDocument;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;

import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.Test;

/**
 * Job: the schema documentation inspector of the XML outline editor.
 */
class XmlSchemaDocInspectorTest {
    /**
     * The order element, its id child and its currency attribute each have documentation, while
     * note has none and is used for the hidden case. The "xs:int" in id's text is there for the
     * prefix check below.
     */
    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:shop' xmlns='urn:shop'"
            + " elementFormDefault='qualified'>"
            + "<xs:element name='order'><xs:annotation><xs:documentation>An order of the shop</xs:documentation></xs:annotation>"
            + "<xs:complexType><xs:sequence>"
            + "<xs:element name='id' type='xs:int'><xs:annotation><xs:documentation>Number of the order, an xs:int</xs:documentation></xs:annotation></xs:element>"
            + "<xs:element name='note' type='xs:string'/>"
            + "</xs:sequence>"
            + "<xs:attribute name='currency' type='xs:string'><xs:annotation><xs:documentation>ISO code</xs:documentation></xs:annotation></xs:attribute>"
            + "</xs:complexType></xs:element></xs:schema>";

    /**
     * Gives the same content for every format. setDocumentContent fires a content change so the
     * view can rebuild from the new text.
     */
    private static class Document extends AbstractXmlDocument {
        private DocumentContent content;

        Document(String xml) {
            content = new DocumentContent("text/xml", xml);
        }

        public DocumentContent getDocumentContent(EditorDocument.Format format) {
            return content;
        }

        public void setDocumentContent(DocumentContent documentContent) {
            content = documentContent;
            fireContentChanged();
        }
    }

    @Test
    void showsTheSchemaDocumentationOfTheSelectedNode() throws Exception {
        // Compiled on top of the built-in type system so xs:int and xs:string resolve. No options
        // are passed.
        SchemaTypeSystem schema = XmlBeans.compileXsd(new XmlObject[]{XmlObject.Factory.parse(XSD)}, XmlBeans.getBuiltinTypeSystem(), null);
        // One attribute and two child elements give four outline rows: order, @currency, id, note.
        Document document = new Document("<order xmlns='urn:shop' currency='EUR'><id>5</id><note>gift</note></order>");
        XmlOutlineEditorView view = new XmlOutlineEditorView(document, schema);
        XmlSchemaDocInspector inspector = new XmlSchemaDocInspector(view);
        JLabel label = find(inspector.getComponent(), JLabel.class);
        assertTrue(inspector.hasContent());

        // rows: order, @currency, id, note
        select(view, 2);
        // The "xs:" prefix is stripped from the text, so "an xs:int" is shown as "an int", wrapped
        // in HTML.
        assertEquals("<html><body>Number of the order, an int</body></html>", label.getText());
        assertTrue(inspector.isVisible());
        select(view, 1);
        assertEquals("<html><body>ISO code</body></html>", label.getText());
        select(view, 0);
        assertEquals("<html><body>An order of the shop</body></html>", label.getText());

        // a node the schema does not document hides the inspector
        select(view, 3);
        // The label shows the placeholder "- none -" in the same HTML wrapping.
        assertEquals("<html><body>- none -</body></html>", label.getText());
        assertFalse(inspector.isVisible());

        // the inspector follows the view being enabled; an empty document has no content
        view.setEnabled(false);
        // Disabling and then enabling the view shows the inspector again, even though the
        // undocumented node had hidden it just before.
        view.setEnabled(true);
        assertTrue(inspector.isVisible());
        // Empty content leaves the outline with no rows and the inspector with no content.
        document.setDocumentContent(new DocumentContent("text/xml", ""));
        assertFalse(inspector.hasContent());
        assertEquals(0, find(view.getComponent(), XmlObjectTree.class).getRowCount());
        view.release();
    }

    private static void select(XmlOutlineEditorView view, int row) {
        // Rows are selected through the outline tree's table selection, with the row index counted
        // as in the comment above.
        find(view.getComponent(), XmlObjectTree.class).setRowSelectionInterval(row, row);
    }

    /**
     * Returns the first match found depth first, or null if there is none. The callers use the
     * result without checking it.
     */
    private static <T extends Component> T find(Container root, Class<T> type) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
