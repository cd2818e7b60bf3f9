/*
 * Shows an XML document as a tree table and reports where the selection is. The constructor loads
 * the current content and listens to the document, so each content change reloads the tree. A
 * finished selection change builds an XmlLocation from the node's XPath and the documentation
 * found for it in the schema, and gives it to each location listener. Documentation is found by
 * walking the element path from a global element down through the content models to the selected
 * element or attribute. Its enabled flag is reported as a property change, and release drops the
 * document listener, the location listeners and the tree's content.
 */
package com.eviware.soapui.support.editor.views.xml.outline;

import com.eviware.soapui.support.editor.EditorDocument;
import com.eviware.soapui.support.editor.EditorLocation;
import com.eviware.soapui.support.editor.views.xml.outline.support.XmlObjectTree;
import com.eviware.soapui.support.editor.views.xml.outline.support.XmlObjectTreeModel;
import com.eviware.soapui.support.editor.views.xml.outline.support.XmlTreeNode;
import com.eviware.soapui.support.editor.xml.XmlDocument;
import com.eviware.soapui.support.editor.xml.XmlLocation;
import com.eviware.soapui.support.xml.XmlUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaAnnotated;
import org.apache.xmlbeans.SchemaAnnotation;
import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaLocalElement;
import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * The outline view of an XML document: its elements and attributes as a tree table, read against
 * the schema. Selecting a node reports its location, with the schema's documentation of it, to the
 * location listeners (the inspectors beside the view).
 */
public class XmlOutlineEditorView implements EditorDocument.Listener {
    public static final String ENABLED_PROPERTY = XmlOutlineEditorView.class.getName() + "@enabled";

    /**
     * Hears the location the view's selection moved to.
     */
    public interface LocationListener {
        void locationChanged(EditorLocation<XmlDocument> location);
    }

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final List<LocationListener> locationListeners = new ArrayList<>();
    private final XmlDocument document;
    private final XmlObjectTree tree;
    private final JScrollPane component;
    private boolean enabled = true;

    public XmlOutlineEditorView(XmlDocument document, SchemaTypeSystem schemaTypeSystem) {
        this.document = document;
        this.tree = new XmlObjectTree(new XmlObjectTreeModel(schemaTypeSystem), true);
        tree.setRootVisible(true);
        this.component = new JScrollPane(tree);
        // Ignoring adjusting events means a drag across rows reports only the row it ends on.
        tree.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                fireLocationChanged(tree.getSelectedTreeNode());
            }
        });
        document.addDocumentListener(this);
        // Loads the content present now; later changes arrive through the listener just added.
        documentContentChanged(document);
    }

    public XmlDocument getDocument() {
        return document;
    }

    public JComponent getComponent() {
        return component;
    }

    @Override
    public void documentContentChanged(EditorDocument changed) {
        // Each change reparses the whole document as XML text, and content that is not XML empties
        // the tree.
        tree.setContent(changed.getDocumentContent(EditorDocument.Format.XML).getContentAsString());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean old = this.enabled;
        this.enabled = enabled;
        tree.setEnabled(enabled);
        propertyChangeSupport.firePropertyChange(ENABLED_PROPERTY, old, enabled);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void addLocationListener(LocationListener listener) {
        locationListeners.add(listener);
    }

    public void removeLocationListener(LocationListener listener) {
        locationListeners.remove(listener);
    }

    private void fireLocationChanged(XmlTreeNode node) {
        // No selected row gives null, and then no listener is called.
        if (node == null) {
            return;
        }
        XmlLocation location = new XmlLocation(XmlUtils.createXPath(node.getDomNode(), true), findDocumentation(node.getDomNode()));
        // Iterates over a copy, so a listener may add or remove listeners while it is being told.
        for (LocationListener listener : new ArrayList<>(locationListeners)) {
            listener.locationChanged(location);
        }
    }

    /**
     * The schema's documentation of the element or attribute: that of its declaration, or else of
     * its type; null when the schema documents neither.
     */
    private String findDocumentation(Node node) {
        // An attribute is looked up through the element that owns it.
        Node element = node instanceof Attr ? ((Attr) node).getOwnerElement() : node;
        List<Node> path = new ArrayList<>();
        // Collects the element chain up to the first ancestor that is not an element, root first;
        // for a selected b in <a><b/></a> the path is a, b.
        for (Node current = element; current != null && current.getNodeType() == Node.ELEMENT_NODE; current = current.getParentNode()) {
            path.add(0, current);
        }
        SchemaTypeSystem typeSystem = tree.getTreeTableModel().getSchemaTypeSystem();
        // Only the top element is matched against global elements; an unknown top element gives
        // null.
        SchemaGlobalElement root = path.isEmpty() ? null : typeSystem.findElement(qname(path.get(0)));
        if (root == null) {
            return null;
        }
        SchemaAnnotated declaration = root;
        SchemaType type = root.getType();
        // Each further step is searched in the content model of the type reached so far; for
        // <a><b/></a>, b is looked up in the type of a.
        for (Node step : path.subList(1, path.size())) {
            SchemaLocalElement local = findLocalElement(type.getContentModel(), qname(step));
            if (local == null) {
                return null;
            }
            declaration = local;
            type = local.getType();
        }
        // For an attribute, the declaration and type become the attribute's own; an attribute that
        // the type does not declare leaves both null.
        if (node instanceof Attr) {
            SchemaProperty attribute = type.getAttributeProperty(qname(node));
            declaration = attribute == null ? null : type.getAttributeModel().getAttribute(qname(node));
            type = attribute == null ? null : attribute.getType();
        }
        String documentation = declaration == null ? null : documentation(declaration.getAnnotation());
        // The declaration's documentation wins; the type's is used only when the declaration has
        // none and a type is known.
        return documentation != null || type == null ? documentation : documentation(type.getAnnotation());
    }

    private static SchemaLocalElement findLocalElement(SchemaParticle particle, QName name) {
        if (particle == null) {
            return null;
        }
        // An element particle matches on its qualified name; group particles are searched depth
        // first, and the first match wins.
        if (particle.getParticleType() == SchemaParticle.ELEMENT) {
            return name.equals(particle.getName()) ? (SchemaLocalElement) particle : null;
        }
        // Uses an empty array when a particle lists no children.
        for (SchemaParticle child : particle.getParticleChildren() == null ? new SchemaParticle[0] : particle.getParticleChildren()) {
            SchemaLocalElement found = findLocalElement(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String documentation(SchemaAnnotation annotation) {
        // No annotation, or no documentation entries, gives null rather than an empty string.
        if (annotation == null || annotation.getUserInformation().length == 0) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        // The text of every documentation entry is joined with no separator.
        for (XmlObject info : annotation.getUserInformation()) {
            XmlCursor cursor = info.newCursor();
            try {
                text.append(cursor.getTextValue());
            } finally {
                cursor.dispose();
            }
        }
        return text.toString();
    }

    private static QName qname(Node node) {
        // Nodes built without namespace support have no local name, so the node name is used; no
        // namespace becomes the empty URI.
        String local = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        return new QName(node.getNamespaceURI() == null ? "" : node.getNamespaceURI(), local);
    }

    public void release() {
        document.removeDocumentListener(this);
        locationListeners.clear();
        tree.release();
    }
}
