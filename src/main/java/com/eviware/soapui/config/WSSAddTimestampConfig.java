package com.eviware.soapui.config;

import java.io.IOException;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLStreamException;

/**
 * An XML WSSAddTimestampConfig.
 *
 * This is a complex type.
 */
public interface WSSAddTimestampConfig extends WSSEntryConfig {
    /**
     * Resolved once, through this interface's class loader, in the shared type system. This type
     * extends WSSEntryConfig, so instances created here are also WSSEntryConfig values.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(WSSAddTimestampConfig.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD684687D22F347501119A24AE0321813").resolveHandle("wssaddtimestamp2ad6type");

    /**
     * Gets the "timeToLive" property
     */
    int getTimeToLive();

    /**
     * Gets (as xml) the "timeToLive" property
     */
    org.apache.xmlbeans.XmlInt xgetTimeToLive();

    /**
     * True if has "timeToLive" property
     */
    boolean isSetTimeToLive();

    /**
     * Sets the "timeToLive" property
     */
    void setTimeToLive(int timeToLive);

    /**
     * Sets (as xml) the "timeToLive" property
     */
    void xsetTimeToLive(org.apache.xmlbeans.XmlInt timeToLive);

    /**
     * Unsets the "timeToLive" property
     */
    void unsetTimeToLive();

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory {
        public static WSSAddTimestampConfig newInstance() {
            // Creates an empty timestamp entry with default options (null). timeToLive is
            // optional, so a fresh instance reports isSetTimeToLive as false until a value is set.
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().newInstance(WSSAddTimestampConfig.type, null);
        }

        public static WSSAddTimestampConfig newInstance(XmlOptions options) {
            // Same as the no-argument form, with the given options applied during creation.
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().newInstance(WSSAddTimestampConfig.type, options);
        }

        /**
         * @param s
         * @throws XmlException
         */
        public static WSSAddTimestampConfig parse(java.lang.String s) throws XmlException {
            // Parses the string as this type. Text that is not well-formed XML raises
            // XmlException. Call isSetTimeToLive to tell an absent timeToLive apart from a present
            // one.
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(s, WSSAddTimestampConfig.type, null);
        }

        /**
         * @param s
         * @param options
         * @throws XmlException
         */
        public static WSSAddTimestampConfig parse(java.lang.String s, XmlOptions options) throws XmlException {
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(s, WSSAddTimestampConfig.type, options);
        }

        /**
         * @param file
         * @throws XmlException
         * @throws IOException
         */
        public static WSSAddTimestampConfig parse(java.io.File file) throws XmlException, IOException {
            // A file read failure surfaces as IOException, kept separate from XmlException for bad
            // content.
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(file, WSSAddTimestampConfig.type, null);
        }

        /**
         * @param file
         * @param options
         * @throws XmlException
         * @throws IOException
         */
        public static WSSAddTimestampConfig parse(java.io.File file, XmlOptions options) throws XmlException, IOException {
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(file, WSSAddTimestampConfig.type, options);
        }

        /**
         * @param u
         * @throws XmlException
         * @throws IOException
         */
        public static WSSAddTimestampConfig parse(java.net.URL u) throws XmlException, IOException {
            // Opens the URL directly, so this call may block on network I/O.
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(u, WSSAddTimestampConfig.type, null);
        }

        /**
         * @param u
         * @param options
         * @throws XmlException
         * @throws IOException
         */
        public static WSSAddTimestampConfig parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(u, WSSAddTimestampConfig.type, options);
        }

        /**
         * @param is
         * @throws XmlException
         * @throws IOException
         */
        public static WSSAddTimestampConfig parse(java.io.InputStream is) throws XmlException, IOException {
            // Reads raw bytes from the stream, so I/O failures can occur in addition to parse
            // errors.
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(is, WSSAddTimestampConfig.type, null);
        }

        /**
         * @param is
         * @param options
         * @throws XmlException
         * @throws IOException
         */
        public static WSSAddTimestampConfig parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(is, WSSAddTimestampConfig.type, options);
        }

        /**
         * @param r
         * @throws XmlException
         * @throws IOException
         */
        public static WSSAddTimestampConfig parse(java.io.Reader r) throws XmlException, IOException {
            // The reader supplies characters that are already decoded, so the source encoding is
            // not considered here.
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(r, WSSAddTimestampConfig.type, null);
        }

        /**
         * @param r
         * @param options
         * @throws XmlException
         * @throws IOException
         */
        public static WSSAddTimestampConfig parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(r, WSSAddTimestampConfig.type, options);
        }

        /**
         * @param sr
         * @throws XmlException
         */
        public static WSSAddTimestampConfig parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
            // Builds the instance from StAX events and declares only XmlException.
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(sr, WSSAddTimestampConfig.type, null);
        }

        /**
         * @param sr
         * @param options
         * @throws XmlException
         */
        public static WSSAddTimestampConfig parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(sr, WSSAddTimestampConfig.type, options);
        }

        /**
         * @param node
         * @throws XmlException
         */
        public static WSSAddTimestampConfig parse(org.w3c.dom.Node node) throws XmlException {
            // Builds from an existing DOM node, so no text parsing takes place.
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(node, WSSAddTimestampConfig.type, null);
        }

        /**
         * @param node
         * @param options
         * @throws XmlException
         */
        public static WSSAddTimestampConfig parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(node, WSSAddTimestampConfig.type, options);
        }

        /**
         * @param xis
         * @throws XmlException
         * @throws XMLStreamException
         * @deprecated XMLInputStream is deprecated
         */
        @Deprecated
        public static WSSAddTimestampConfig parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Only for the deprecated XMLInputStream API. Prefer the XMLStreamReader overloads.
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(xis, WSSAddTimestampConfig.type, null);
        }

        /**
         * @param xis
         * @param options
         * @throws XmlException
         * @throws XMLStreamException
         * @deprecated XMLInputStream is deprecated
         */
        @Deprecated
        public static WSSAddTimestampConfig parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options)
                throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (WSSAddTimestampConfig) XmlBeans.getContextTypeLoader().parse(xis, WSSAddTimestampConfig.type, options);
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
            // Wraps the stream so events are checked against this type as they are read, without
            // building an instance.
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, WSSAddTimestampConfig.type, null);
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
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, WSSAddTimestampConfig.type, options);
        }

        private Factory() {
        } // No instance of this class allowed
    }
}
