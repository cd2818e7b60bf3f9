/*
 * Turns summary or audit report data into a temporary PDF file in three stages. A DOM tree is
 * built from the report fields, and an XSL stylesheet from the classpath converts the serialized
 * XML into HTML. A Flying Saucer renderer then lays that HTML out into PDF bytes. Each generatePdf
 * overload resets the shared doc and stylesheet-path fields, then calls the element builders in a
 * fixed order, because every builder after the first appends to the root element the first one
 * creates. The returned file gets a sanitized title-and-date prefix and is scheduled for deletion
 * when the JVM exits.
 */
package com.welvitro.virtserver.pdf;

import com.google.inject.Inject;
import com.lowagie.text.DocumentException;
import com.welvitro.virtserver.gen.resource.model.v2.AuditDetail;
import com.welvitro.virtserver.gen.resource.model.v2.CommonPdfData;
import com.welvitro.virtserver.gen.resource.model.v2.PdfAuditData;
import com.welvitro.virtserver.gen.resource.model.v2.PdfSummaryData;
import com.welvitro.virtserver.gen.resource.model.v2.VirtDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class PdfReportGenerator {

    /**
     * Classpath resource paths: the leading slash makes getResourceAsStream resolve them from the
     * classpath root rather than from this class's package.
     */
    private static final String XSL_SUMMARY = "/pdf/summary-report.xsl";
    private static final String XSL_AUDIT = "/pdf/audit-report.xsl";
    private static final String CSS_REPORT = "/pdf/report-styles.css";

    /**
     * Working state for one generation: each generatePdf call replaces all three fields before the
     * helpers read them, so the helpers see only what the latest call set.
     */
    private Document doc;
    private String xslStyleSheetPath;
    private String cssStyleSheetPath;

    @Inject
    public PdfReportGenerator() {
    }

    /**
     * Summary report: one virts row per VirtDetail, added after the common fields and the CSS. The
     * checked exceptions come from the DOM, XSL, resource-reading and rendering stages.
     */
    public File generatePdf(PdfSummaryData pdfSummaryData) throws IOException, ParserConfigurationException, TransformerException, DocumentException {
        doc = DocumentBuilderFactory
                .newInstance()
                .newDocumentBuilder()
                .newDocument();
        xslStyleSheetPath = XSL_SUMMARY;
        cssStyleSheetPath = CSS_REPORT;

        CommonPdfData commonPdfData = pdfSummaryData.getData();
        // Must run first, because it creates and attaches the root element that createStyleElement
        // and createSummaryElements fetch with getDocumentElement.
        createCommonXmlDocumentElements(commonPdfData);
        createStyleElement();
        createSummaryElements(pdfSummaryData.getVirts());

        String html = convertToHtml();
        // Colons in the date's string form are dropped before the remaining characters are
        // filtered, so a time part such as 10:15:30 becomes 101530.
        String filename = commonPdfData.getReportTitle() + " " + commonPdfData.getGenerationDate().toString().replace(":", "");
        filename = removePathChangeCharacters(filename);

        // createTempFile inserts its own unique characters between prefix and suffix, so two
        // reports with equal titles and dates still get separate files.
        File outputFile = File.createTempFile(filename, ".pdf");
        writeFile(html, outputFile);
        // The PDF exists only until the JVM exits normally, so callers must read or copy it before
        // then.
        outputFile.deleteOnExit();
        return outputFile;
    }

    /**
     * Audit report: the same pipeline as the summary overload, but with one actions row per
     * AuditDetail and the audit stylesheet.
     */
    public File generatePdf(PdfAuditData pdfAuditData) throws ParserConfigurationException, IOException, TransformerException, DocumentException {
        doc = DocumentBuilderFactory
                .newInstance()
                .newDocumentBuilder()
                .newDocument();
        xslStyleSheetPath = XSL_AUDIT;
        cssStyleSheetPath = CSS_REPORT;

        CommonPdfData commonPdfData = pdfAuditData.getData();
        createCommonXmlDocumentElements(commonPdfData);
        createStyleElement();
        createAuditElements(pdfAuditData.getActions());

        String html = convertToHtml();
        String filename = commonPdfData.getReportTitle() + " " + commonPdfData.getGenerationDate().toString().replace(":", "");
        filename = removePathChangeCharacters(filename);

        File outputFile = File.createTempFile(filename, ".pdf");
        writeFile(html, outputFile);
        outputFile.deleteOnExit();
        return outputFile;
    }

    /**
     * Root holds nine scalar fields. Counts become text through String.valueOf and the date
     * through toString, so the XSL sees only text nodes.
     */
    private void createCommonXmlDocumentElements(CommonPdfData commonPdfData) {
        Element root = doc.createElement("root");
        createElement(root, "itemName", commonPdfData.getItemName());
        createElement(root, "itemAddress", commonPdfData.getItemAddress());
        createElement(root, "userName", commonPdfData.getUserName());
        createElement(root, "runningVirts", String.valueOf(commonPdfData.getRunningVirts()));
        createElement(root, "virtsAllowedToRun", String.valueOf(commonPdfData.getVirtsAllowedToRun()));
        createElement(root, "totalVirts", String.valueOf(commonPdfData.getTotalVirts()));
        createElement(root, "generationDate", commonPdfData.getGenerationDate().toString());
        createElement(root, "reportItemCount", String.valueOf(commonPdfData.getReportItemCount()));
        createElement(root, "totalItemCount", String.valueOf(commonPdfData.getTotalItemCount()));

        doc.appendChild(root);
    }

    /**
     * Each VirtDetail becomes a virts element under root with six child fields, in list order. An
     * empty list adds no rows, and a null lastUpdated throws from toString inside the lambda.
     */
    private void createSummaryElements(List<VirtDetail> virts) {
        Element root = doc.getDocumentElement();
        virts.forEach(virtDetail -> {
            Element tableRowElement = doc.createElement("virts");
            root.appendChild(tableRowElement);
            createElement(tableRowElement, "virtName", virtDetail.getVirtName());
            createElement(tableRowElement, "port", String.valueOf(virtDetail.getPort()));
            createElement(tableRowElement, "modifiedBy", virtDetail.getModifiedBy());
            createElement(tableRowElement, "lastUpdated", virtDetail.getLastUpdated().toString());
            createElement(tableRowElement, "status", virtDetail.getStatus());
            createElement(tableRowElement, "path", virtDetail.getPath());
        });
    }

    /**
     * Each AuditDetail becomes an actions element under root with six child fields, in list order.
     * An empty list adds no rows, and a null date throws from toString.
     */
    private void createAuditElements(List<AuditDetail> actions) {
        Element root = doc.getDocumentElement();
        actions.forEach(auditDetail -> {
            Element tableRowElement = doc.createElement("actions");
            root.appendChild(tableRowElement);
            createElement(tableRowElement, "action", auditDetail.getAction());
            createElement(tableRowElement, "date", auditDetail.getDate().toString());
            createElement(tableRowElement, "user", auditDetail.getUser());
            createElement(tableRowElement, "clientHost", auditDetail.getClientHost());
            createElement(tableRowElement, "result", auditDetail.getResult());
            createElement(tableRowElement, "extraInformation", auditDetail.getExtraInformation());
        });
    }

    /**
     * Shared by all builders: it creates the tag in doc, sets its text, and appends it under
     * parent. Because values go in as text nodes, markup characters in them are escaped on
     * serialization instead of becoming elements.
     */
    private void createElement(Element parent, String tagName, String textContent) {
        Element newElement = doc.createElement(tagName);
        newElement.setTextContent(textContent);
        parent.appendChild(newElement);
    }

    /**
     * Reads the whole CSS resource as text into a styles element under root, so the CSS travels
     * inside the XML handed to the XSL. try-with-resources closes the stream even if reading
     * fails.
     */
    private void createStyleElement() throws IOException {
        Element stylesElement = doc.createElement("styles");
        try (InputStream cssStream = getClass().getResourceAsStream(cssStyleSheetPath)) {
            stylesElement.setTextContent(IOUtils.toString(cssStream));
        }
        doc.getDocumentElement().appendChild(stylesElement);
    }


    /**
     * Two passes share one factory. An identity transformer first serializes doc to an XML string,
     * then a transformer compiled from the XSL resource turns that string into HTML.
     */
    private String convertToHtml() throws TransformerException {
        StringWriter writer = new StringWriter();
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // Both access attributes are set on the factory before either transformer is created, so
        // both passes carry the same setting.
        transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        transformerFactory
                .newTransformer()
                .transform(new DOMSource(doc), new StreamResult(writer));
        String xml = writer.toString();
        // now transform with the stylesheet
        StringWriter writer2 = new StringWriter();
        Transformer transformer = transformerFactory.newTransformer(
                new StreamSource(getClass().getResourceAsStream(xslStyleSheetPath))
        );
        transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(writer2));
        return writer2.toString();
    }

    private String removePathChangeCharacters(String filename) {
        // Keeps only ASCII letters, digits, whitespace, hyphens and underscores, dropping slashes,
        // dots and everything else; for example, "Q1/Report.v2" becomes "Q1Reportv2".
        String sanitized = filename.replaceAll("[^a-zA-Z0-9\\s\\-_]", "");
        // If fewer than three characters remain, as with an all-symbol title, the name falls back
        // to "report", because createTempFile rejects prefixes shorter than three characters.
        return sanitized.length() >= 3 ? sanitized : "report";
    }

    /**
     * The renderer parses the HTML string, lays out the pages, then writes the PDF into the
     * stream. try-with-resources closes the stream afterward, even when rendering throws.
     */
    private void writeFile(String html, File outputFile) throws IOException, DocumentException {
        try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
            ITextRenderer renderer = new ITextRenderer();
            renderer.setDocumentFromString(html);
            renderer.layout();
            renderer.createPDF(fileOutputStream);
        }
    }
}
