package com.eviware.soapui.config;

import java.io.IOException;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLStreamException;

/**
 * An XML virtErrorConfig.
 *
 * This is a complex type.
 */
public interface VirtErrorConfig extends XmlObject {
    /**
     * Resolved once, when the interface is first initialised, from the schema type system reached
     * through this interface's own class loader. Every factory method below passes this value to
     * the loader, so changing the system name or the handle changes what all of them create and
     * parse.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(VirtErrorConfig.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD684687D22F347501119A24AE0321813").resolveHandle("virterror5fcftype");

    /**
     * Gets the "code" property
     */
    int getCode();

    /**
     * Gets (as xml) the "code" property
     */
    XmlInt xgetCode();

    /**
     * Sets the "code" property
     */
    void setCode(int code);

    /**
     * Sets (as xml) the "code" property
     */
    void xsetCode(XmlInt code);

    /**
     * Gets the "start" property
     */
    int getStart();

    /**
     * Gets (as xml) the "start" property
     */
    XmlInt xgetStart();

    /**
     * Sets the "start" property
     */
    void setStart(int start);

    /**
     * Sets (as xml) the "start" property
     */
    void xsetStart(XmlInt start);

    /**
     * Gets the "duration" property
     */
    int getDuration();

    /**
     * Gets (as xml) the "duration" property
     */
    XmlInt xgetDuration();

    /**
     * Sets the "duration" property
     */
    void setDuration(int duration);

    /**
     * Sets (as xml) the "duration" property
     */
    void xsetDuration(XmlInt duration);

    /**
     * Gets the "content" property
     */
    String getContent();

    /**
     * Gets (as xml) the "content" property
     */
    XmlString xgetContent();

    /**
     * Sets the "content" property
     */
    void setContent(String content);

    /**
     * Sets (as xml) the "content" property
     */
    void xsetContent(XmlString content);

    /**
     * Gets the "endless" property
     */
    boolean getEndless();

    /**
     * Gets (as xml) the "endless" property
     */
    XmlBoolean xgetEndless();

    /**
     * Sets the "endless" property
     */
    void setEndless(boolean endless);

    /**
     * Sets (as xml) the "endless" property
     */
    void xsetEndless(XmlBoolean endless);

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory {
        public static VirtErrorConfig newInstance() {
            // Creates an empty instance with default options (null). The context type loader
            // follows the current thread's context class loader, not the class loader used to
            // resolve the type above.
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().newInstance(VirtErrorConfig.type, null);
        }

        public static VirtErrorConfig newInstance(XmlOptions options) {
            // Same as the no-argument form, but the given options control how the instance is
            // built.
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().newInstance(VirtErrorConfig.type, options);
        }

        /**
         * @param s
         * @throws XmlException
         */
        public static VirtErrorConfig parse(java.lang.String s) throws XmlException {
            // Parses the whole string as this type. Input that is not well-formed XML raises
            // XmlException. The cast depends on the loader returning an instance of the type it
            // was given.
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(s, VirtErrorConfig.type, null);
        }

        /**
         * @param s
         * @param options
         * @throws XmlException
         */
        public static VirtErrorConfig parse(java.lang.String s, XmlOptions options) throws XmlException {
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(s, VirtErrorConfig.type, options);
        }

        /**
         * @param file
         * @throws XmlException
         * @throws IOException
         */
        public static VirtErrorConfig parse(java.io.File file) throws XmlException, IOException {
            // Reads the file from disk. A read failure surfaces as IOException and bad XML as
            // XmlException, so callers can tell the two apart.
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(file, VirtErrorConfig.type, null);
        }

        /**
         * @param file
         * @param options
         * @throws XmlException
         * @throws IOException
         */
        public static VirtErrorConfig parse(java.io.File file, XmlOptions options) throws XmlException, IOException {
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(file, VirtErrorConfig.type, options);
        }

        /**
         * @param u
         * @throws XmlException
         * @throws IOException
         */
        public static VirtErrorConfig parse(java.net.URL u) throws XmlException, IOException {
            // Fetches the content behind the URL, so this call may block on network I/O.
            // Exceptions split the same way as in the file form.
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(u, VirtErrorConfig.type, null);
        }

        /**
         * @param u
         * @param options
         * @throws XmlException
         * @throws IOException
         */
        public static VirtErrorConfig parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(u, VirtErrorConfig.type, options);
        }

        /**
         * @param is
         * @throws XmlException
         * @throws IOException
         */
        public static VirtErrorConfig parse(java.io.InputStream is) throws XmlException, IOException {
            // Reads raw bytes from the stream, so I/O errors can occur in addition to parse
            // errors.
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(is, VirtErrorConfig.type, null);
        }

        /**
         * @param is
         * @param options
         * @throws XmlException
         * @throws IOException
         */
        public static VirtErrorConfig parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(is, VirtErrorConfig.type, options);
        }

        /**
         * @param r
         * @throws XmlException
         * @throws IOException
         */
        public static VirtErrorConfig parse(java.io.Reader r) throws XmlException, IOException {
            // The reader supplies characters that are already decoded, so the byte encoding of the
            // source plays no part here.
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(r, VirtErrorConfig.type, null);
        }

        /**
         * @param r
         * @param options
         * @throws XmlException
         * @throws IOException
         */
        public static VirtErrorConfig parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(r, VirtErrorConfig.type, options);
        }

        /**
         * @param sr
         * @throws XmlException
         */
        public static VirtErrorConfig parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
            // Builds the instance from StAX events and declares only XmlException.
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(sr, VirtErrorConfig.type, null);
        }

        /**
         * @param sr
         * @param options
         * @throws XmlException
         */
        public static VirtErrorConfig parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(sr, VirtErrorConfig.type, options);
        }

        /**
         * @param node
         * @throws XmlException
         */
        public static VirtErrorConfig parse(org.w3c.dom.Node node) throws XmlException {
            // Builds the instance from an existing DOM node instead of from text.
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(node, VirtErrorConfig.type, null);
        }

        /**
         * @param node
         * @param options
         * @throws XmlException
         */
        public static VirtErrorConfig parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(node, VirtErrorConfig.type, options);
        }

        /**
         * @param xis
         * @throws XmlException
         * @throws XMLStreamException
         * @deprecated XMLInputStream is deprecated
         */
        @Deprecated
        public static VirtErrorConfig parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Kept only for the deprecated XMLInputStream API. New callers should use the
            // XMLStreamReader overloads.
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(xis, VirtErrorConfig.type, null);
        }

        /**
         * @param xis
         * @param options
         * @throws XmlException
         * @throws XMLStreamException
         * @deprecated XMLInputStream is deprecated
         */
        @Deprecated
        public static VirtErrorConfig parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options)
                throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (VirtErrorConfig) XmlBeans.getContextTypeLoader().parse(xis, VirtErrorConfig.type, options);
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
            // Returns a wrapping stream that checks events against this type as they are read,
            // rather than building an instance.
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, VirtErrorConfig.type, null);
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
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, VirtErrorConfig.type, options);
        }

        private Factory() {
        } // No instance of this class allowed
    }
}
