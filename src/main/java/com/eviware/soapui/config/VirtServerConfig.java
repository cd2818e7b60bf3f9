package com.eviware.soapui.config;

import java.io.IOException;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLStreamException;

/**
 * An XML virtServerConfig.
 *
 * This is a complex type.
 */
public interface VirtServerConfig extends XmlObject {
    /**
     * Looked up once, through this interface's class loader, in the same type system as the other
     * config types. Only the handle differs, and that handle decides what the factory below
     * creates and parses.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(VirtServerConfig.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD684687D22F347501119A24AE0321813").resolveHandle("virtserverf9f8type");

    /**
     * Gets the "name" property
     */
    java.lang.String getName();

    /**
     * Gets (as xml) the "name" property
     */
    org.apache.xmlbeans.XmlString xgetName();

    /**
     * Sets the "name" property
     */
    void setName(java.lang.String name);

    /**
     * Sets (as xml) the "name" property
     */
    void xsetName(org.apache.xmlbeans.XmlString name);

    /**
     * Gets the "url" property
     */
    java.lang.String getUrl();

    /**
     * Gets (as xml) the "url" property
     */
    org.apache.xmlbeans.XmlString xgetUrl();

    /**
     * Sets the "url" property
     */
    void setUrl(java.lang.String url);

    /**
     * Sets (as xml) the "url" property
     */
    void xsetUrl(org.apache.xmlbeans.XmlString url);

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory {
        public static VirtServerConfig newInstance() {
            // Creates an empty server config with default options (null). The loader comes from
            // the current thread's context class loader.
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().newInstance(VirtServerConfig.type, null);
        }

        public static VirtServerConfig newInstance(XmlOptions options) {
            // Same as the no-argument form, with caller-supplied options applied during creation.
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().newInstance(VirtServerConfig.type, options);
        }

        /**
         * @param s
         * @throws XmlException
         */
        public static VirtServerConfig parse(java.lang.String s) throws XmlException {
            // Parses the string as this type. Text that is not well-formed XML raises
            // XmlException. The cast depends on the loader honouring the type it was given.
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(s, VirtServerConfig.type, null);
        }

        /**
         * @param s
         * @param options
         * @throws XmlException
         */
        public static VirtServerConfig parse(java.lang.String s, XmlOptions options) throws XmlException {
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(s, VirtServerConfig.type, options);
        }

        /**
         * @param file
         * @throws XmlException
         * @throws IOException
         */
        public static VirtServerConfig parse(java.io.File file) throws XmlException, IOException {
            // Reading the file can fail with IOException, separately from the XmlException raised
            // for bad content.
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(file, VirtServerConfig.type, null);
        }

        /**
         * @param file
         * @param options
         * @throws XmlException
         * @throws IOException
         */
        public static VirtServerConfig parse(java.io.File file, XmlOptions options) throws XmlException, IOException {
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(file, VirtServerConfig.type, options);
        }

        /**
         * @param u
         * @throws XmlException
         * @throws IOException
         */
        public static VirtServerConfig parse(java.net.URL u) throws XmlException, IOException {
            // Opens the URL itself, so this may block on the network. Errors split between
            // IOException and XmlException.
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(u, VirtServerConfig.type, null);
        }

        /**
         * @param u
         * @param options
         * @throws XmlException
         * @throws IOException
         */
        public static VirtServerConfig parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(u, VirtServerConfig.type, options);
        }

        /**
         * @param is
         * @throws XmlException
         * @throws IOException
         */
        public static VirtServerConfig parse(java.io.InputStream is) throws XmlException, IOException {
            // Reads raw bytes from the stream, so I/O errors are possible alongside parse errors.
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(is, VirtServerConfig.type, null);
        }

        /**
         * @param is
         * @param options
         * @throws XmlException
         * @throws IOException
         */
        public static VirtServerConfig parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(is, VirtServerConfig.type, options);
        }

        /**
         * @param r
         * @throws XmlException
         * @throws IOException
         */
        public static VirtServerConfig parse(java.io.Reader r) throws XmlException, IOException {
            // The reader supplies decoded characters, so no byte encoding applies at this point.
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(r, VirtServerConfig.type, null);
        }

        /**
         * @param r
         * @param options
         * @throws XmlException
         * @throws IOException
         */
        public static VirtServerConfig parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(r, VirtServerConfig.type, options);
        }

        /**
         * @param sr
         * @throws XmlException
         */
        public static VirtServerConfig parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
            // Consumes StAX events from the reader and declares only XmlException.
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(sr, VirtServerConfig.type, null);
        }

        /**
         * @param sr
         * @param options
         * @throws XmlException
         */
        public static VirtServerConfig parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(sr, VirtServerConfig.type, options);
        }

        /**
         * @param node
         * @throws XmlException
         */
        public static VirtServerConfig parse(org.w3c.dom.Node node) throws XmlException {
            // Starts from an already built DOM node, so no text parsing takes place.
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(node, VirtServerConfig.type, null);
        }

        /**
         * @param node
         * @param options
         * @throws XmlException
         */
        public static VirtServerConfig parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(node, VirtServerConfig.type, options);
        }

        /**
         * @param xis
         * @throws XmlException
         * @throws XMLStreamException
         * @deprecated XMLInputStream is deprecated
         */
        @Deprecated
        public static VirtServerConfig parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Exists only for the deprecated XMLInputStream API. Prefer the XMLStreamReader
            // overloads.
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(xis, VirtServerConfig.type, null);
        }

        /**
         * @param xis
         * @param options
         * @throws XmlException
         * @throws XMLStreamException
         * @deprecated XMLInputStream is deprecated
         */
        @Deprecated
        public static VirtServerConfig parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options)
                throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (VirtServerConfig) XmlBeans.getContextTypeLoader().parse(xis, VirtServerConfig.type, options);
        }

        /**
         * @param xis
         * @throws XmlException
         * @throws XMLStreamException
         * @deprecated XMLInputStream is deprecated
         */
        @Deprecated
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
                org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Wraps the stream so each event is validated against this type as it is read. No
            // instance is built.
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, VirtServerConfig.type, null);
        }

        /**
         * @param xis
         * @param options
         * @throws XmlException
         * @throws XMLStreamException
         * @deprecated XMLInputStream is deprecated
         */
        @Deprecated
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
                org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options)
                throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, VirtServerConfig.type, options);
        }

        private Factory() {
        } // No instance of this class allowed
    }
}
