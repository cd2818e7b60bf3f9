/*
 * Packs a project into an in-memory zip that holds a single entry, ready-api-project.xml, and
 * returns the bytes as a stream.
 */
package com.welvitro.virtserver.virt;

import com.eviware.soapui.config.SoapuiProjectDocumentConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.xmlbeans.XmlOptions;

public class ProjectInputStreamCreator {

    public ProjectInputStreamCreator() { }

    public InputStream getProjectInputStream(WsdlProject project) throws IOException {
        // The two flags passed here choose how the project document is prepared before it is
        // written into the zip.
        SoapuiProjectDocumentConfig projectDocument = project.getProjectDocumentToSave(true, false);

        XmlOptions options = new XmlOptions();
        try
             (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             ZipOutputStream outputStream = new ZipOutputStream(baos)) {
            ZipEntry zipEntry = new ZipEntry("ready-api-project.xml");
            outputStream.putNextEntry(zipEntry);
            projectDocument.save(outputStream, options);
            outputStream.closeEntry();

            // finish writes the zip's closing records before the bytes are copied. Without it the
            // array would hold an incomplete archive, because the streams are only closed after
            // the return value is built.
            outputStream.finish();

            return new ByteArrayInputStream(baos.toByteArray());
        }
    }
}
